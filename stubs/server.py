#!/usr/bin/env python3
"""Stand-in for the restaurant's point-of-sale server (not the real one), for the waiter's app.

Answers the requests the app makes (see ../../shared/SERVER.md) on 127.0.0.1:3210, computed from
dados.json beside it and from the orders posted to it while it runs (kept in memory only).
Start: python3 stubs/server.py [port]
"""
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "dados.json"), encoding="utf-8") as f:
    DADOS = json.load(f)

PEDIDOS = {}  # (tipo "M" or "C", number as text) -> open order
TRAVA = threading.Lock()


def material(m):
    return {k: m[k] for k in ("idMat", "descri", "preco", "precoHappy", "img", "tipo", "classe")}


def mesa_cartao(tipo, numero):
    pedido = PEDIDOS.get((tipo, numero))
    return {"idOrc": pedido["idOrc"] if pedido else 0, "tipoOrc": tipo, "mesaOrc": numero,
            "sitOrc": "M" if pedido else "X"}


def conta(tipo, numero):
    pedido = PEDIDOS.get((tipo, numero))
    if pedido is None:
        return None
    itens = []
    for item in pedido["itens"]:
        for i in [item] + (item.get("subitens") or []):
            itens.append({"matMov": int(i["matMov"]), "descriMov": i["descriMov"],
                          "quaMov": i["quaMov"], "valMov": i["valMov"]})
    regras = DADOS["regras"]
    total = round(sum(i["quaMov"] * i["valMov"] for i in itens), 2)
    servico = round(total * regras["servicoPercentual"] / 100, 2)
    couvert = regras["couvertMesa"] if tipo == "M" else 0.0
    entrega = regras["entrega"]
    desconto = round(total * regras["descontoPercentual"] / 100, 2)
    return {"idOrc": pedido["idOrc"], "mesaOrc": numero, "tipoOrc": tipo, "totOrc": total,
            "valServico": servico, "valEntrega": entrega, "totCouvert": couvert, "valDesconto": desconto,
            "valOrc": round(total + servico + couvert + entrega - desconto, 2), "itens": itens}


def novo_pedido(corpo):
    tipo = "M" if corpo["tipoOrc"].startswith("Mesa") else "C"
    numero = str(corpo["mesaOrc"])
    if not numero or not corpo.get("itens"):
        return None
    with TRAVA:
        pedido = PEDIDOS.get((tipo, numero))
        if pedido is None:
            numeros = [p["idOrc"] for p in PEDIDOS.values()]
            pedido = {"idOrc": max(numeros, default=DADOS["regras"]["primeiroPedido"] - 1) + 1, "itens": []}
            PEDIDOS[(tipo, numero)] = pedido
        pedido["itens"].extend(corpo["itens"])
        return pedido["idOrc"]


class Servidor(BaseHTTPRequestHandler):
    def responder(self, status, corpo):
        dados = (corpo if isinstance(corpo, str) else json.dumps(corpo, ensure_ascii=False)).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(dados)))
        self.end_headers()
        self.wfile.write(dados)

    def do_GET(self):
        partes = [unquote(p) for p in self.path.split("/") if p]
        if partes == ["usuario"]:
            return self.responder(200, DADOS["usuarios"])
        if partes == ["material"]:
            return self.responder(200, [{"idMat": m["idMat"], "img": m["img"]} for m in DADOS["materiais"]])
        if partes == ["material", "obs"]:
            return self.responder(200, DADOS["observacoes"])
        if partes == ["parametro"]:
            return self.responder(200, DADOS["parametro"])
        if partes == ["combo"]:
            return self.responder(200, DADOS["combos"])
        if partes == ["subgrupo"]:
            return self.responder(200, DADOS["subgrupos"])
        if len(partes) == 3 and partes[:2] == ["material", "subgrupo"] and partes[2].isdigit():
            return self.responder(200, [material(m) for m in DADOS["materiais"] if m["idSub"] == int(partes[2])])
        if len(partes) == 3 and partes[:2] == ["material", "descricao"]:
            texto = partes[2].lower()
            return self.responder(200, [material(m) for m in DADOS["materiais"] if texto in m["descri"].lower()])
        with TRAVA:
            if partes == ["pedido", "mesas"]:
                total = DADOS["parametro"]["qtdMesa"]
                return self.responder(200, [mesa_cartao("M", str(n)) for n in range(1, total + 1)])
            if partes == ["pedido", "cartao-aberto"]:
                return self.responder(200, [mesa_cartao("C", n) for (t, n) in PEDIDOS if t == "C"])
            if len(partes) == 3 and partes[0] == "pedido" and partes[1] in ("M", "C"):
                resultado = conta(partes[1], partes[2])
                return self.responder(404, "") if resultado is None else self.responder(200, resultado)
        self.responder(404, "")

    def do_POST(self):
        if self.path.strip("/") != "pedido":
            return self.responder(404, "")
        try:
            corpo = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8"))
            numero = novo_pedido(corpo)
        except (ValueError, KeyError, TypeError, AttributeError):
            numero = None
        if numero is None:
            return self.responder(400, "Pedido inválido")
        self.responder(200, str(numero))


if __name__ == "__main__":
    porta = int(sys.argv[1]) if len(sys.argv) > 1 else 3210
    print(f"Servidor substituto em http://127.0.0.1:{porta}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", porta), Servidor).serve_forever()
