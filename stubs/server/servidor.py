#!/usr/bin/env python3
# Stand-in for the taxi back end, NOT the real one: just enough to run the driver app against.
# Start:  python3 stubs/server/servidor.py --porta 8080 [--dados path]   (listens on 127.0.0.1 only)
# The app POSTs a JSON object to http://host:port/<acao> and gets HTTP 200 with a JSON object
# carrying "success" (and "validationErrors" on failure). GET /estado shows the whole state.
# State lives in memory: it is a copy loaded from the JSON data file at start (default dados.json
# next to this script); the file is never rewritten, so a restart starts over.
# A ride of the driver with status "F" or "C" and "a_informar": true is an end the app was not told
# yet: detalhes_corrida reports it once (when no ride is in progress), then clears the mark.
# Python 3 standard library only.
import argparse, base64, calendar, datetime as dt, json, os, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

AQUI = os.path.dirname(os.path.abspath(__file__))
TRAVA = threading.Lock()
S = {}  # the in-memory state
CAMPOS_CORRIDA = ("solicitacao_via_app", "lat_partida", "lng_partida", "endereco_partida", "bairro_partida",
                  "nome_cidade_partida", "apelido_endereco_partida", "nome_bandeira_chamada", "tipo_operacao",
                  "perc_desconto", "observacao", "aviso_taxista", "tipo_pagamento", "nomeEmpresa", "nome_categoria",
                  "pedido_via_ticket", "pedido_via_voucher")
BOOLEANOS = ("solicitacao_via_app", "pedido_via_ticket", "pedido_via_voucher")


def carregar(caminho):
    with open(caminho, encoding="utf-8") as f:
        d = json.load(f)
    hoje, agora = dt.date.today(), dt.datetime.now()
    for c in d["corridas"]:  # dates are stored relative to the start, so the data never goes stale
        if "dias_atras" in c:
            c["data"] = (hoje - dt.timedelta(days=c["dias_atras"])).isoformat()
        if "minutos_atras" in c:
            c["data_hora"] = (agora - dt.timedelta(minutes=c["minutos_atras"])).strftime("%Y-%m-%d %H:%M:%S")
    for t in d["taxistas"]:
        t.setdefault("status", "L")
        t.update(lat=None, lng=None, visto_em=None, desconto_maximo=t.get("desconto_maximo"))
    d.update(pasta=os.path.dirname(os.path.abspath(caminho)), ofertas={}, logs_corrida=[], pings=[])
    S.clear()
    S.update(d)


def ok(**campos): return dict(success=True, **campos)
def erro(mensagem): return {"success": False, "validationErrors": [{"message": mensagem}]}
def corrida(cid): return next((c for c in S["corridas"] if c["id"] == str(cid)), None)


def corrida_json(c):
    j = {"id": c["id"], "eventoSolicitacaos": [{"id": c.get("evento_id"), "data_hora": c.get("data_hora"),
                                                "taxistaEventoSolicitacaos": [{"distancia_km": c.get("distancia_km")}]}]}
    for k in CAMPOS_CORRIDA:
        j[k] = c.get(k, False if k in BOOLEANOS else None)
    j["tipo_operacao"] = "E" if c.get("tipo_operacao") == "E" else "P"
    return j


def periodo(nome, hoje):
    if nome == "HOJE":
        return hoje, hoje
    if nome == "ESTA_SEMANA":
        ini = hoje - dt.timedelta(days=hoje.weekday())
        return ini, ini + dt.timedelta(days=6)
    if nome == "ESTE_MES":
        ini = hoje.replace(day=1)
    elif nome == "ULTIMO_MES":
        ini = (hoje.replace(day=1) - dt.timedelta(days=1)).replace(day=1)
    else:
        return None
    return ini, ini.replace(day=calendar.monthrange(ini.year, ini.month)[1])


def nao_lida(tx):
    """The newest message to this driver not yet read: (message, conversation) or (None, None)."""
    achadas = [(m, cv) for cv in S["conversas"] if cv["taxista_id"] == tx["id"]
               for m in cv["mensagens"] if not m["de_taxista"] and not m["lida"]]
    return max(achadas, key=lambda par: int(par[0]["id"]), default=(None, None))


def a_configuracao(req, tx):
    return ok(response={k: S["configuracao"][k] for k in ("siglaMoeda", "tempo_espera", "nomeCidadeBandeira",
              "permite_escolher_desconto_maximo", "lista_desconto", "exibe_taxistas_online")})


def a_estatisticas(req, tx):
    p = periodo(req.get("periodo"), dt.date.today())
    if not p:
        return erro("Período inválido.")
    ini, fim = p
    finalizadas = [c for c in S["corridas"] if c.get("taxista_id") == tx["id"] and c["status"] == "F" and c.get("data")]
    no = [c for c in finalizadas if ini.isoformat() <= c["data"] <= fim.isoformat()]
    dias = [(ini + dt.timedelta(days=i)).isoformat() for i in range((fim - ini).days + 1)]
    notas = [float(c["avaliacao"]) for c in no if c.get("avaliacao") is not None]
    return ok(periodo=req["periodo"], response={
        "quantidade_corridas": len(no), "periodoInicio": ini.isoformat(), "periodoFim": fim.isoformat(),
        "resumo": [{"data": d, "valor": round(float(sum(c["valor"] for c in no if c["data"] == d)), 2)} for d in dias],
        "saldoGanhosPeriodo": round(float(sum(c["valor"] for c in no)), 2),
        "saldoGanhos": round(float(sum(c["valor"] for c in finalizadas)), 2),
        "saldoCreditos": float(tx.get("saldo_creditos") or 0),
        "minutos_trabalhados": float(sum(c.get("minutos_online") or 0 for c in no)),
        "media_avaliacoes": round(sum(notas) / len(notas), 2) if notas else 0.0})


def a_obter_foto(req, tx):
    arquivo = S["fotos"].get(str(req.get("id")))
    if not arquivo or not os.path.isfile(os.path.join(S["pasta"], arquivo)):
        return erro("Foto não encontrada.")
    with open(os.path.join(S["pasta"], arquivo), "rb") as f:
        return ok(response=base64.b64encode(f.read()).decode("ascii"))


def a_detalhes_corrida(req, tx):
    atual = next((c for c in S["corridas"] if c.get("taxista_id") == tx["id"] and c["status"] in ("A", "E")), None)
    if not atual:  # else an ended ride whose end the app was not told yet, reported once
        atual = next((c for c in S["corridas"] if c.get("taxista_id") == tx["id"] and c["status"] in ("F", "C") and c.get("a_informar")), None)
        if not atual:
            return ok()
        atual["a_informar"] = False
    return ok(response={"solicitacao_id": atual["id"], "status": atual["status"],
                        "cancelada_pelo_cliente": bool(atual.get("cancelada_pelo_cliente")),
                        "motivo_cancelamento": atual.get("motivo_cancelamento")})


def a_corridas_disponiveis(req, tx):
    lista, agora = [], time.time()
    limite = (S["configuracao"].get("tempo_espera") or 10) + 5
    if tx["status"] == "L":
        for c in S["corridas"]:
            if c["status"] == "G" and not c.get("taxista_id"):
                desde = S["ofertas"].setdefault(tx["id"] + "|" + c["id"], agora)  # first time offered
                if agora - desde <= limite:
                    lista.append(corrida_json(c))
    return ok(response={"disponiveis": lista})


def a_corridas_pendentes(req, tx):
    return ok(response=[corrida_json(c) for c in S["corridas"] if c["status"] == "P" and c.get("taxista_id") == tx["id"]])


def a_aceitar_corrida(req, tx):
    c = corrida(req.get("id"))
    if not c:
        return erro("Corrida não encontrada.")
    if c["status"] != "G" or c.get("taxista_id"):
        return erro("Corrida já aceita por outro motorista.")
    c.update(taxista_id=tx["id"], status="A", versao=req.get("versao"), estadoAceite=req.get("estadoAceite"),
             aceita_em=dt.datetime.now().strftime("%Y-%m-%d %H:%M:%S"))
    tx["status"] = "O"
    return ok()


def a_status_corrida(req, tx):
    c = corrida(req.get("solicitacao_id"))
    if not c:
        return erro("Corrida não encontrada.")
    return ok(response={"statusSolicitacao_status": c["status"], "cancelada_pelo_cliente": bool(c.get("cancelada_pelo_cliente")),
                        "motivo_cancelamento": c.get("motivo_cancelamento")})


def a_alterar_status(req, tx):
    tx["status"] = req.get("status")
    return ok()


def a_posicao(req, tx):
    tx["status"] = req.get("status") or tx["status"]
    if req.get("lat") is not None and req.get("lng") is not None:
        tx.update(lat=req["lat"], lng=req["lng"])
    tx["visto_em"] = time.time()
    ativos = sum(1 for t in S["taxistas"] if t.get("online") or (t["visto_em"] and time.time() - t["visto_em"] <= 300))
    m, cv = nao_lida(tx)
    return ok(response={"taxistas_ativos": str(ativos), "mensagem_nao_lida_id": m["id"] if m else "",
                        "ultimo_sequencial": str(m["sq"]) if m else "", "conversa_nao_lida_id": cv["id"] if cv else ""})


def a_salvar_filtros(req, tx):
    d = req.get("desconto_maximo")
    if isinstance(d, bool) or not isinstance(d, int) or d not in S["configuracao"]["lista_desconto"]:
        return erro("Desconto inválido.")
    tx["desconto_maximo"] = d
    return ok()


def a_lista_mensagens(req, tx):
    cv = next((c for c in S["conversas"] if c["id"] == str(req.get("conversa_id")) and c["taxista_id"] == tx["id"]), None)
    if not cv:
        return erro("Conversa não encontrada.")
    ultima = int(req.get("ultima") or 0)
    novas = sorted((m for m in cv["mensagens"] if m["sq"] > ultima), key=lambda m: m["sq"])
    for m in novas:
        m["lida"] = True
    return ok(response=[{"eu": m["de_taxista"], "sq": str(m["sq"]), "tx": m["tx"], "au": m["au"]} for m in novas])


def a_log_corrida(req, tx):
    S["logs_corrida"].append({"taxista_id": tx["id"], "solicitacao_id": req.get("solicitacao_id"), "trajeto_gpx": req.get("trajeto_gpx"),
                              "logCorrida": req.get("logCorrida"), "recebido_em": dt.datetime.now().isoformat(timespec="seconds")})
    return ok()


def a_retornar_ping(req, tx):
    S["pings"].append({"pushId": req.get("pushId"), "recebido_em": dt.datetime.now().isoformat(timespec="seconds")})
    return ok()


ACOES = {nome[2:]: f for nome, f in dict(globals()).items() if nome.startswith("a_")}
SEM_TAXISTA = {"obter_foto", "retornar_ping"}  # their requests carry no taxista_id


class Tratador(BaseHTTPRequestHandler):
    def responder(self, codigo, obj):
        corpo = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(codigo)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(corpo)))
        self.end_headers()
        self.wfile.write(corpo)

    def do_GET(self):
        if self.path.rstrip("/") == "/estado":
            with TRAVA:
                foto = json.loads(json.dumps(S))
            return self.responder(200, foto)
        self.responder(404, erro("Recurso não encontrado."))

    def do_POST(self):
        acao = self.path.strip("/").split("?")[0]
        bruto = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if acao not in ACOES:
            return self.responder(404, erro("Ação desconhecida: " + acao))
        req = json.loads(bruto.decode("utf-8") or "{}")
        with TRAVA:
            tx = next((t for t in S["taxistas"] if t["id"] == str(req.get("taxista_id"))), None)
            resposta = ACOES[acao](req, tx) if tx or acao in SEM_TAXISTA else erro("Taxista não encontrado.")
            corpo = json.loads(json.dumps(resposta))  # a snapshot taken under the lock
        self.responder(200, corpo)


if __name__ == "__main__":
    ap = argparse.ArgumentParser(description="Stand-in for the taxi back end (not the real one).")
    ap.add_argument("--porta", type=int, default=8080)
    ap.add_argument("--dados", default=os.path.join(AQUI, "dados.json"))
    args = ap.parse_args()
    carregar(args.dados)
    servidor = ThreadingHTTPServer(("127.0.0.1", args.porta), Tratador)
    print("Servidor substituto em http://127.0.0.1:%d/ (dados: %s)" % (args.porta, args.dados), flush=True)
    try: servidor.serve_forever()
    except KeyboardInterrupt: pass  # Ctrl-C stops it quietly
