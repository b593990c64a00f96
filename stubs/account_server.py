#!/usr/bin/env python3
"""Stand-in for the app's account server, which can't be had here.

It answers the JSON posts of the login, register and forgotten-password screens with the envelope
HttpConnection reads: {"succ": true, "data": ...} or {"succ": false, "msg": ..., "statusCode": ...}.
Accounts are kept in memory while it runs. Verification codes are printed on its console, standing in
for the text-message service.

    python3 stubs/account_server.py [PORT]     (default 8080, on 127.0.0.1; 0 takes a free port)
"""
import json
import random
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

FLAG_REGISTER, FLAG_RESET = "1", "2"
KEPT = ("mobile", "pwd", "nickName", "carCate", "carNumber", "device", "lat", "lng", "ip")

accounts = {}  # mobile -> account
codes = {}  # (mobile, flag) -> the code last sent
lock = threading.Lock()


def ok(data=""):
    return {"succ": True, "data": data}


def refuse(msg):
    return {"succ": False, "msg": msg, "statusCode": 1}


def take_code(mobile, flag, code):
    """True when the code is the one sent to this number for this purpose; it serves once."""
    if not code or codes.get((mobile, flag)) != code:
        return False
    del codes[(mobile, flag)]
    return True


def send_code(req):
    mobile, flag = req.get("mobile"), req.get("flag")
    if not mobile or flag not in (FLAG_REGISTER, FLAG_RESET):
        return refuse("请求参数有误")
    if flag == FLAG_REGISTER and mobile in accounts:
        return refuse("该手机号已注册")
    if flag == FLAG_RESET and mobile not in accounts:
        return refuse("该手机号未注册")
    code = "%06d" % random.randrange(1000000)
    codes[(mobile, flag)] = code
    print("sms to %s flag=%s code=%s" % (mobile, flag, code), flush=True)
    return ok()


def register(req):
    mobile = req.get("mobile")
    if not mobile or not req.get("pwd"):
        return refuse("请输入必选的内容")
    if mobile in accounts:
        return refuse("该手机号已注册")
    if not take_code(mobile, FLAG_REGISTER, req.get("code")):
        return refuse("验证码错误")
    accounts[mobile] = {key: req.get(key) for key in KEPT}
    return ok()


def login(req):
    account = accounts.get(req.get("mobile"))
    if account is None or account["pwd"] != req.get("pwd"):
        return refuse("手机号或密码错误")
    return ok({key: value for key, value in account.items() if key != "pwd"})


def forget(req):
    mobile = req.get("mobile")
    if mobile not in accounts:
        return refuse("该手机号未注册")
    if not req.get("pwd"):
        return refuse("请输入新密码")
    if not take_code(mobile, FLAG_RESET, req.get("code")):
        return refuse("验证码错误")
    accounts[mobile]["pwd"] = req["pwd"]
    return ok()


ACTIONS = {"code": send_code, "reg": register, "login": login, "forget": forget}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        action = ACTIONS.get(self.path.strip("/"))
        if action is None:
            self.send_error(404)
            return
        try:
            req = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        except ValueError:
            req = None
        with lock:
            reply = action(req) if isinstance(req, dict) else refuse("请求格式有误")
        body = json.dumps(reply, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8080), Handler)
    print("listening on http://127.0.0.1:%d/" % server.server_port, flush=True)
    server.serve_forever()
