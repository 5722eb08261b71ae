#!/usr/bin/env python3
"""Stand-in for the order server (the real one cannot be had here).

Serves the four poolside endpoints under /admin/PoolSideOMS/ over HTTPS on 127.0.0.1:443 from
seed.json beside it. Order steps change in memory only; a restart starts from the seed again.
Error codes: 1 wrong user name or password, 2 unknown order, 3 the order is not in a step that
allows the action. Usage: order_server.py CERT KEY
"""
import json
import os
import ssl
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

STEP_NAMES = {1: "Pending", 2: "Accepted", 16: "SeeGuest"}
BASE = "/admin/PoolSideOMS/"

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json")) as f:
    SEED = json.load(f)
ORDERS = {o["CodeOrder"]: o for o in SEED["orders"]}


def reply(code, **fields):
    return dict(errorStatus={"errCode": code}, **fields)


def login(q):
    for user in SEED["users"]:
        if user["UserName"] == q.get("UserName") and user["Password"] == q.get("Password"):
            rows = [r for r in SEED["restaurants"] if r["RestaurantID"] in user["restaurants"]]
            return reply(0, restaurants=rows)
    return reply(1)


def get_orders(q):
    rows = []
    for o in ORDERS.values():
        if str(o["restaurantId"]) == q.get("restaurantId") and str(o["step"]) == q.get("step"):
            row = {k: v for k, v in o.items() if k not in ("restaurantId", "step")}
            row["StepName"] = STEP_NAMES[o["step"]]
            rows.append(row)
    return reply(0, Orders=rows)


def change_step(q, allowed_from, to):
    order = ORDERS.get(q.get("orderId"))
    if order is None:
        return reply(2)
    if order["step"] not in allowed_from:
        return reply(3)
    order["step"] = to
    return reply(0)


ROUTES = {
    "poolSideLogin": login,
    "poolSideGetOrders": get_orders,
    "poolSideAcceptOrder": lambda q: change_step(q, (1, 16), 2),
    "poolSideSetNextStep": lambda q: change_step(q, (1,), 16),
}


class Handler(BaseHTTPRequestHandler):
    def handle_request(self, body):
        url = urlsplit(self.path)
        route = ROUTES.get(url.path[len(BASE):]) if url.path.startswith(BASE) else None
        if route is None:
            self.send_error(404)
            return
        query = {k: v[0] for k, v in parse_qs(body if body is not None else url.query).items()}
        data = json.dumps(route(query)).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.handle_request(None)

    def do_POST(self):
        length = int(self.headers.get("Content-Length", 0))
        self.handle_request(self.rfile.read(length).decode())


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(sys.argv[1], sys.argv[2])
    server.socket = context.wrap_socket(server.socket, server_side=True)
    server.serve_forever()
