# Stand-in for the app's servers (BaaS, donor data, news, meteo): one TLS server on 127.0.0.1:443 for all their host names.
import json, os, random, re, secrets, ssl, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
OUT = os.path.join('target', 'standin')
APP_CODE, BAAS_USER, BAAS_PASSWORD = 'YOUR_APP_CODE', 'service_user', 'YOUR_PASSWORD'
API_USER, API_PASSWORD = 'YOUR_USERNAME', 'YOUR_PASSWORD'


def load(name):
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return json.load(f)


COLLECTIONS = {c: load(c + '.json') for c in ('sedi_toscana', 'avis_sos', 'notifications')}
DONORS = {d['cf'].upper(): d for d in load('donors.json')}
SESSIONS = set()
LOCK = threading.Lock()
RECORD_FIELDS = {'Via': 'via_domicilio', 'Comune': 'comune_domicilio', 'CAP': 'cap_domicilio', 'Telefono': 'telefono',
                 'Cellulare': 'cellulare', 'mail': 'mail', 'pec': 'mail_pec'}


class Refused(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status


def sort_key(value):
    try:
        return (0, float(value), '')
    except (TypeError, ValueError):
        return (1, 0.0, str(value))


# --- the BaaS (api.donor-service.example) ---

def baas(h, method, path, query):
    if h.headers.get('X-BAASBOX-APPCODE') != APP_CODE:
        raise Refused(401, 'Invalid app code')
    if method == 'POST' and path == '/login':
        body = json.loads(h.body() or b'{}')
        if body.get('username') != BAAS_USER or body.get('password') != BAAS_PASSWORD:
            raise Refused(401, 'Wrong username or password')
        token = secrets.token_hex(16)
        with LOCK:
            SESSIONS.add(token)
        return {'result': 'ok', 'data': {'user': {'name': BAAS_USER}, 'X-BB-SESSION': token}}
    m = re.fullmatch(r'/plugin/(\w+)\.sedi', path)
    if method == 'GET' and m:
        docs = collection(m.group(1))
        keys = ('sedeID', 'descrizione', 'profondita', 'tipo', 'lat', 'long')
        return {'result': 'ok', 'data': [{k: d[k] for k in keys if k in d} for d in docs]}
    m = re.fullmatch(r'/document/(\w+)(/count)?', path)
    if method == 'GET' and m:
        if h.headers.get('X-BB-SESSION') not in SESSIONS:
            raise Refused(401, 'Authentication info not valid or not provided')
        docs = select(m.group(1), query)
        return {'result': 'ok', 'data': {'count': len(docs)} if m.group(2) else docs}
    raise Refused(404, 'Resource not found')


def collection(name):
    if name not in COLLECTIONS:
        raise Refused(404, 'Collection %s does not exist' % name)
    return COLLECTIONS[name]


def select(name, query):
    docs = collection(name)
    where, params = query.get('where', [None])[0], query.get('params', [])
    if where:
        m = re.fullmatch(r'\s*(\w+)\s*=\s*\?\s*', where)
        if not m or len(params) != 1:
            raise Refused(400, 'Unsupported where clause: %s' % where)
        docs = [d for d in docs if str(d.get(m.group(1))) == params[0]]
    order = query.get('orderBy', [None])[0]
    if order:
        m = re.fullmatch(r'(?:%s\.)?(\w+)(?:\s+(asc|desc))?' % name, order.strip(), re.I)
        if not m:
            raise Refused(400, 'Unsupported orderBy: %s' % order)
        docs = sorted(docs, key=lambda d: sort_key(d.get(m.group(1))), reverse=(m.group(2) or '').lower() == 'desc')
    if 'page' in query:
        try:
            page, size = int(query['page'][0]), int(query['recordsPerPage'][0])
        except (KeyError, ValueError):
            raise Refused(400, 'page needs a numeric recordsPerPage')
        docs = docs[page * size:(page + 1) * size]
    return docs


# --- the donor-data API (data.example) ---

def failure(message):
    return {'success': 0, 'error_str': message}


def donor_api(h, method, path, query):
    if method != 'POST' or path not in ('/getAppData', '/setAppData'):
        raise Refused(404, 'Resource not found')
    form = {k: v[0] for k, v in parse_qs(h.body().decode('utf-8'), keep_blank_values=True).items()}
    user = form.get('username') if path == '/getAppData' else form.get('utente')
    if user != API_USER or form.get('password') != API_PASSWORD:
        return failure('Credenziali di accesso al servizio non valide')
    if path == '/setAppData':
        cf, pin, action = form.get('dati[CF]', '').upper(), form.get('dati[pin]'), 'setAppData'
    else:
        cf, pin, action = form.get('param[cf]', '').upper(), form.get('param[pin]'), form.get('action')
    with LOCK:
        donor = DONORS.get(cf)
        if donor is None:
            return failure('Codice fiscale non presente tra i donatori')
        if action == 'pinRequest':
            if form.get('param[id_sede]') != donor['sede']:
                return failure('La sede indicata non corrisponde alla sede di appartenenza del donatore')
            donor['pin'] = '%05d' % random.randint(10000, 99999)
            with open(os.path.join(OUT, 'pin-outbox.txt'), 'a', encoding='utf-8') as f:
                f.write('%s %s\n' % (cf, donor['pin']))
            return {'success': 1, 'data_result': 'Il PIN è stato inviato con un SMS al numero di cellulare registrato'}
        if action not in ('pinVerify', 'getInfoDonazioni', 'getInfoDonatore', 'setAppData'):
            return failure('Azione non prevista: %s' % action)
        if pin != donor['pin']:
            return failure('PIN non valido')
        if action == 'pinVerify':
            return {'success': 1, 'data_result': 'PIN verificato'}
        if action == 'getInfoDonazioni':
            return {'success': 1, 'data_result': {str(i + 1): d for i, d in enumerate(donor['donazioni'])}}
        if action == 'getInfoDonatore':
            return {'success': 1, 'data_result': donor['record']}
        for field, key in RECORD_FIELDS.items():
            if 'dati[%s]' % field in form:
                donor['record'][key] = form['dati[%s]' % field]
        return {'success': 1, 'data_result': 'Dati del donatore aggiornati'}


# --- news (news.example) and meteo (web2.e.toscana.it) ---

def news(h, method, path, query):
    if method == 'GET' and path == '/news4app' and query.get('o') == ['rss']:
        return h.send_file('news.xml', 'application/rss+xml; charset=utf-8')
    m = re.fullmatch(r'/img/([\w-]+\.png)', path)
    if method == 'GET' and m and os.path.isfile(os.path.join(DATA, m.group(1))):
        return h.send_file(m.group(1), 'image/png')
    raise Refused(404, 'Resource not found')


def meteo(h, method, path, query):
    if method == 'GET' and path == '/crs/meteo/meteo.xml':
        return h.send_file('meteo.xml', 'text/xml; charset=utf-8')
    raise Refused(404, 'Resource not found')


HOSTS = {'api.donor-service.example': baas, 'data.example': donor_api, 'news.example': news, 'web2.e.toscana.it': meteo}


class Handler(BaseHTTPRequestHandler):
    def body(self):
        return self.rfile.read(int(self.headers.get('Content-Length') or 0))

    def send(self, status, data, ctype):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def send_file(self, name, ctype):
        with open(os.path.join(DATA, name), 'rb') as f:
            self.send(200, f.read(), ctype)

    def dispatch(self, method):
        url = urlsplit(self.path)
        route = HOSTS.get((self.headers.get('Host') or '').split(':')[0].lower())
        try:
            if route is None:
                raise Refused(404, 'Unknown host')
            answer = route(self, method, unquote(url.path), parse_qs(url.query, keep_blank_values=True))
            if answer is not None:
                self.send(200, json.dumps(answer, ensure_ascii=False).encode('utf-8'), 'application/json; charset=utf-8')
        except ValueError:
            self.send(400, b'{"result": "error", "message": "Malformed request"}', 'application/json')
        except Refused as e:
            self.send(e.status, json.dumps({'result': 'error', 'message': str(e)}).encode('utf-8'), 'application/json')

    def do_GET(self):
        self.dispatch('GET')

    def do_POST(self):
        self.dispatch('POST')

    def log_message(self, fmt, *args):
        with open(os.path.join(OUT, 'server.log'), 'a', encoding='utf-8') as f:
            f.write('%s %s\n' % (self.headers.get('Host') if hasattr(self, 'headers') else '-', fmt % args))


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def finish_request(self, request, client_address):
        # TLS handshake here, in the request's thread, so a slow or plain-TCP client blocks no one.
        request.settimeout(30)
        try:
            conn = CONTEXT.wrap_socket(request, server_side=True)
        except (ssl.SSLError, OSError):
            return
        try:
            self.RequestHandlerClass(conn, client_address, self)
        finally:
            conn.close()


CONTEXT = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
CONTEXT.load_cert_chain(os.path.join(OUT, 'cert.pem'), os.path.join(OUT, 'key.pem'))

if __name__ == '__main__':
    Server(('127.0.0.1', 443), Handler).serve_forever()
