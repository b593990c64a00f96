/*
 * A user record whose public fields fastjson writes as JSON keys with the same names.
 */
package sz.floody.app.entity;

import com.alibaba.fastjson.JSON;

/**
 * 用户
 */
public class CommonUser {
	public String mobile;
	public String code;
	public String pwd;
	public String nickName;
	public String carCate;
	public String carNumber;
	public String device;
	public boolean isNewRecord;
	public String lat;
	public String lng;
	public String ip;

	public String toJson() {
		// Under fastjson's default settings, null fields are left out of the JSON.
		return JSON.toJSONString(this);
	}
}
