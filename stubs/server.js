#!/usr/bin/env node
// A small working replacement of the tracker server that the app talks to, for local runs and
// tests. It answers the HTTP contract of the app's NetworkClient. All data (users, tokens,
// messages, tracks, uploads) is kept in memory while it runs and is gone when it stops.
// Node.js built-in modules only.
//
// Start: node stubs/server.js --port 8080 [--host 127.0.0.1] [--admin NAME:PASSWORD] [--api-key KEY]
// --port 0 takes a free port. Once listening it prints one line: listening on http://<host>:<port>
'use strict';

const http = require('http');
const crypto = require('crypto');
const { promisify } = require('util');

const scrypt = promisify(crypto.scrypt);
const ROLES = ['user', 'admin', 'gesperrt'];
const DEFAULT_AVATAR = '👤';
const DEFAULT_COLOR = '#3388FF';
const ACTIVE_WINDOW_MS = 10 * 60 * 1000;
const MAX_BODY_BYTES = 10 * 1024 * 1024;
// Location body field -> stored user field.
const POSITION_FIELDS = {
  lat: 'last_lat', lon: 'last_lon', altitude: 'last_altitude', speed: 'last_speed',
  accuracy: 'last_accuracy', bearing: 'last_bearing', battery_level: 'last_battery',
};

// ─── Options ────────────────────────────────────────────────────────────
function die(message) {
  console.error(`${message}\nusage: node stubs/server.js --port 8080 [--host 127.0.0.1] [--admin NAME:PASSWORD] [--api-key KEY]`);
  process.exit(2);
}

function parseArgs(argv) {
  const opts = { port: '8080', host: '127.0.0.1', admin: null, apiKey: null };
  const names = { '--port': 'port', '--host': 'host', '--admin': 'admin', '--api-key': 'apiKey' };
  for (let i = 0; i < argv.length; i += 2) {
    if (!Object.hasOwn(names, argv[i]) || argv[i + 1] === undefined) die(`unknown or incomplete option: ${argv[i]}`);
    opts[names[argv[i]]] = argv[i + 1];
  }
  opts.port = Number(opts.port);
  if (!Number.isInteger(opts.port) || opts.port < 0 || opts.port > 65535) die('--port needs a number from 0 to 65535');
  if (opts.admin !== null) {
    const colon = opts.admin.indexOf(':');
    const username = opts.admin.slice(0, colon).trim(), password = opts.admin.slice(colon + 1);
    if (colon < 0 || !username || !password) die('--admin needs NAME:PASSWORD');
    opts.admin = { username, password };
  }
  return opts;
}

const opts = parseArgs(process.argv.slice(2));

// ─── Data (in memory) ───────────────────────────────────────────────────
const users = new Map();    // user id -> user record (public fields + password, active)
const tokens = new Map();   // token -> user id
const messages = [];        // message objects, ascending id
const tracks = new Map();   // user id -> [track point]
const uploads = new Map();  // file name -> { bytes, type }
let nextMessageId = 1;

// ─── Helpers ────────────────────────────────────────────────────────────
const httpError = (status, error) => Object.assign(new Error(error), { status });
const fail = (status, error) => { throw httpError(status, error); };
const blank = (v) => v === undefined || v === null || String(v).trim() === '';
const text = (v) => (blank(v) ? null : String(v).trim());
const num = (v) => {
  const n = typeof v === 'number' ? v : typeof v === 'string' && v.trim() !== '' ? Number(v) : NaN;
  return Number.isFinite(n) ? n : null;
};
const randomHex = (bytes) => crypto.randomBytes(bytes).toString('hex');

const pad = (n) => String(n).padStart(2, '0');
const formatTime = (ms) => { const d = new Date(ms); return `${pad(d.getHours())}:${pad(d.getMinutes())}`; };
const formatDateTime = (ms) => {
  const d = new Date(ms);
  return `${pad(d.getDate())}.${pad(d.getMonth() + 1)}.${d.getFullYear()} ${formatTime(ms)}:${pad(d.getSeconds())}`;
};

function timeAgo(ms, now) {
  if (ms === null) return 'Nie';
  const s = Math.max(0, Math.floor((now - ms) / 1000));
  if (s < 60) return 'gerade eben';
  if (s < 3600) return `vor ${Math.floor(s / 60)} Min.`;
  if (s < 86400) return `vor ${Math.floor(s / 3600)} Std.`;
  return `vor ${Math.floor(s / 86400)} Tagen`;
}

async function hashPassword(password) {
  const salt = crypto.randomBytes(16);
  return { salt: salt.toString('hex'), hash: (await scrypt(String(password), salt, 32)).toString('hex') };
}

async function checkPassword(user, password) {
  if (!user.password) return false;
  const hash = await scrypt(String(password), Buffer.from(user.password.salt, 'hex'), 32);
  return crypto.timingSafeEqual(hash, Buffer.from(user.password.hash, 'hex'));
}

// ─── Users and identity ─────────────────────────────────────────────────
function newUser(id) {
  const user = {
    id: id || `usr_${randomHex(8)}`, username: '', role: 'user', avatar: DEFAULT_AVATAR, avatar_type: 'emoji',
    avatar_image_url: null, color: DEFAULT_COLOR, ...Object.fromEntries(Object.values(POSITION_FIELDS).map((f) => [f, null])),
    last_seen: null, active: 0, password: null,
  };
  users.set(user.id, user);
  return user;
}

// Sets the profile fields that the body carries; a missing or blank value keeps the stored one.
function applyProfile(user, body) {
  if (!blank(body.username)) user.username = text(body.username);
  if (!blank(body.avatar)) user.avatar = text(body.avatar);
  if (!blank(body.color)) user.color = text(body.color);
  if (body.avatar_type === 'emoji' || body.avatar_type === 'photo') user.avatar_type = body.avatar_type;
  if (body.avatar_image_url !== undefined) user.avatar_image_url = text(body.avatar_image_url);
}

function publicUser(user, now = Date.now()) {
  const { password, active, ...fields } = user;
  const recent = user.last_seen !== null && now - user.last_seen <= ACTIVE_WINDOW_MS;
  return {
    ...fields, last_seen: user.last_seen === null ? null : formatDateTime(user.last_seen),
    time_ago: timeAgo(user.last_seen, now), is_active: active && recent ? 1 : 0,
  };
}

// An account is a user with a password; names are compared case-insensitively.
function findAccount(username, exceptId = null) {
  const name = blank(username) ? null : text(username).toLowerCase();
  for (const u of users.values()) if (u.password && u.id !== exceptId && u.username.toLowerCase() === name) return u;
  return null;
}

// Makes an account: a new user with the role, or the password-less profile that claimId names
// (it keeps its id, role and positions).
async function createAccount(b, role, claimId = null) {
  if (blank(b.username) || blank(b.password)) fail(400, 'Benutzername und Passwort erforderlich');
  const password = await hashPassword(b.password);
  const claimed = claimId === null ? undefined : users.get(claimId);
  const profile = claimed && !claimed.password ? claimed : null;
  if (findAccount(b.username, profile?.id)) fail(409, 'Benutzername bereits vergeben');
  const user = profile || Object.assign(newUser(null), { role });
  applyProfile(user, { username: b.username, avatar: b.avatar, color: b.color });
  user.password = password;
  return user;
}

function issueToken(userId) {
  const token = randomHex(32);
  tokens.set(token, userId);
  return token;
}

function tokenUser(req) {
  const match = /^Bearer\s+(\S+)$/i.exec(req.headers.authorization || '');
  const id = match ? tokens.get(match[1]) : undefined;
  return (id && users.get(id)) || null;
}

// The caller: the valid Bearer token's user, else the id that the request names.
const callerId = (req, namedId) => tokenUser(req)?.id ?? text(namedId);

function requireAdmin(req) {
  const user = tokenUser(req) || fail(401, 'Token ungültig');
  if (user.role !== 'admin') fail(403, 'Nur für Admins');
}

// ─── Request and response ───────────────────────────────────────────────
function readBody(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    let size = 0;
    req.on('data', (chunk) => { size += chunk.length; if (size <= MAX_BODY_BYTES) chunks.push(chunk); });
    req.on('end', () => (size > MAX_BODY_BYTES ? reject(httpError(413, 'Anfrage zu groß')) : resolve(Buffer.concat(chunks))));
    req.on('error', reject);
  });
}

async function readJson(req) {
  const raw = (await readBody(req)).toString('utf8');
  if (raw.trim() === '') return {};
  let body;
  try { body = JSON.parse(raw); } catch { fail(400, 'Ungültiges JSON'); }
  if (body === null || typeof body !== 'object' || Array.isArray(body)) fail(400, 'Ungültiges JSON');
  return body;
}

function send(res, status, obj) {
  const body = JSON.stringify(obj);
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(body) });
  res.end(body);
}

function storeUpload(req, bytes, extension, defaultType) {
  const name = randomHex(16) + extension;
  uploads.set(name, { bytes, type: req.headers['content-type'] || defaultType });
  return `http://${req.headers.host || `${opts.host}:${server.address().port}`}/uploads/${name}`;
}

// ─── Endpoints ──────────────────────────────────────────────────────────
const routes = {
  async 'POST /api/auth/register'(req) {
    const b = await readJson(req);
    const user = await createAccount(b, 'user', text(b.user_id));
    return { success: true, token: issueToken(user.id), user: publicUser(user) };
  },

  async 'POST /api/auth/login'(req) {
    const b = await readJson(req);
    const user = findAccount(b.username);
    if (!user || blank(b.password) || !(await checkPassword(user, b.password))) fail(401, 'Falscher Benutzername oder Passwort');
    return { success: true, token: issueToken(user.id), user: publicUser(user) };
  },

  async 'GET /api/auth/verify'(req) {
    return { success: true, user: publicUser(tokenUser(req) || fail(401, 'Token ungültig')) };
  },

  async 'POST /api/users/profile'(req) {
    const b = await readJson(req);
    const id = callerId(req, b.user_id);
    const user = (id && users.get(id)) || newUser(id);
    applyProfile(user, b);
    return { success: true, user: publicUser(user) };
  },

  async 'POST /api/location'(req) {
    const b = await readJson(req);
    const id = callerId(req, b.user_id) || fail(400, 'user_id erforderlich');
    if (num(b.lat) === null || num(b.lon) === null) fail(400, 'lat und lon erforderlich');
    if (users.get(id)?.role === 'gesperrt') fail(403, 'Account gesperrt');
    const user = users.get(id) || newUser(id);
    applyProfile(user, { username: b.username, avatar: b.avatar, color: b.color });
    for (const [field, key] of Object.entries(POSITION_FIELDS)) if (b[field] !== undefined) user[key] = num(b[field]);
    Object.assign(user, { last_seen: Date.now(), active: 1 });
    return { success: true, user_id: user.id };
  },

  async 'POST /api/location/batch'(req) {
    const b = await readJson(req);
    if (!Array.isArray(b.points)) fail(400, 'points erforderlich');
    const named = callerId(req, b.user_id);
    const entries = [];
    for (const p of b.points) {
      if (p === null || typeof p !== 'object') continue;
      const owner = named || text(p.session_id);
      const lat = num(p.lat), lon = num(p.lon);
      if (!owner || lat === null || lon === null) continue;
      const timestamp = typeof p.timestamp === 'string' || typeof p.timestamp === 'number' ? p.timestamp : null;
      entries.push([owner, {
        session_id: text(p.session_id), lat, lon, altitude: num(p.altitude), speed: num(p.speed), accuracy: num(p.accuracy),
        bearing: num(p.bearing), battery_level: num(p.battery_level), timestamp, received_at: Date.now(),
      }]);
    }
    if (entries.some(([owner]) => users.get(owner)?.role === 'gesperrt')) fail(403, 'Account gesperrt');
    for (const [owner, point] of entries) {
      if (!tracks.has(owner)) tracks.set(owner, []);
      tracks.get(owner).push(point);
    }
    return { success: true, saved: entries.length };
  },

  async 'POST /api/users/offline'(req) {
    const b = await readJson(req);
    const user = users.get(callerId(req, b.user_id));
    if (user) user.active = 0;
    return { success: true };
  },

  async 'GET /api/users'() {
    const now = Date.now();
    return { users: [...users.values()].map((u) => publicUser(u, now)) };
  },

  async 'GET /api/messages'(req, query) {
    const sinceId = Number.parseInt(query.get('since_id'), 10) || 0;
    const me = callerId(req, query.get('user_id'));
    const other = text(query.get('with_user_id'));
    const filters = {
      group: (m) => m.recipient_id === null,
      direct: (m) => me !== null && other !== null &&
        ((m.sender_id === me && m.recipient_id === other) || (m.sender_id === other && m.recipient_id === me)),
      all: (m) => m.recipient_id === null || (me !== null && (m.sender_id === me || m.recipient_id === me)),
    };
    const mode = query.get('mode') || 'all';
    if (!Object.hasOwn(filters, mode)) fail(400, 'Unbekannter Modus');
    return { messages: messages.filter((m) => m.id > sinceId && filters[mode](m)) };
  },

  async 'POST /api/messages'(req) {
    const b = await readJson(req);
    const senderId = callerId(req, b.sender_id) || fail(400, 'sender_id erforderlich');
    const sender = users.get(senderId);
    if (sender?.role === 'gesperrt') fail(403, 'Account gesperrt');
    const type = b.message_type === 'voice' ? 'voice' : 'text';
    const content = b.message === undefined || b.message === null ? '' : String(b.message);
    if (type === 'text' && content.trim() === '') fail(400, 'Nachricht leer');
    const recipientId = text(b.recipient_id);
    const message = {
      id: nextMessageId++, sender_id: senderId,
      sender_name: text(b.sender_name) ?? sender?.username ?? '',
      sender_avatar: text(b.sender_avatar) ?? sender?.avatar ?? DEFAULT_AVATAR,
      sender_avatar_type: sender?.avatar_type ?? 'emoji',
      sender_avatar_image_url: sender?.avatar_image_url ?? null,
      sender_color: text(b.sender_color) ?? sender?.color ?? DEFAULT_COLOR,
      recipient_id: recipientId,
      recipient_name: recipientId === null ? null : text(b.recipient_name) ?? users.get(recipientId)?.username ?? null,
      message_type: type, message: content,
      audio_url: type === 'voice' ? text(b.audio_url) : null,
      audio_duration: type === 'voice' ? Math.max(0, Math.round(num(b.audio_duration) ?? 0)) : 0,
      lat: num(b.lat), lon: num(b.lon), time_formatted: formatTime(Date.now()),
    };
    messages.push(message);
    return { success: true, id: message.id };
  },

  async 'POST /api/upload/voice'(req) {
    const bytes = await readBody(req);
    if (bytes.length === 0) fail(400, 'Keine Daten empfangen');
    return { success: true, audio_url: storeUpload(req, bytes, '.m4a', 'audio/mp4') };
  },

  async 'POST /api/upload/avatar'(req, query) {
    const bytes = await readBody(req);
    const user = users.get(callerId(req, query.get('user_id'))) || fail(401, 'Nicht angemeldet');
    if (bytes.length === 0) fail(400, 'Keine Daten empfangen');
    user.avatar_type = 'photo';
    user.avatar_image_url = storeUpload(req, bytes, '.jpg', 'image/jpeg');
    return { success: true, avatar_image_url: user.avatar_image_url, user: publicUser(user) };
  },

  async 'GET /api/admin/users'(req) {
    requireAdmin(req);
    return routes['GET /api/users']();
  },

  async 'POST /api/admin/users'(req) {
    requireAdmin(req);
    const b = await readJson(req);
    const role = blank(b.role) ? 'user' : String(b.role);
    if (!ROLES.includes(role)) fail(400, 'Unbekannte Rolle');
    return { success: true, user: publicUser(await createAccount(b, role)) };
  },
};

// POST /api/admin/users/<id>/role, POST /api/admin/users/<id>/password, DELETE /api/admin/users/<id>
async function adminUserRoute(req, id, action) {
  requireAdmin(req);
  const user = users.get(id) || fail(404, 'Benutzer nicht gefunden');
  if (action === 'role') {
    const { role } = await readJson(req);
    if (!ROLES.includes(role)) fail(400, 'Unbekannte Rolle');
    user.role = role;
    return { success: true, user: publicUser(user) };
  }
  if (action === 'password') {
    const { password } = await readJson(req);
    if (blank(password)) fail(400, 'Passwort erforderlich');
    user.password = await hashPassword(password);
    return { success: true };
  }
  users.delete(user.id);
  tracks.delete(user.id);
  for (const [token, userId] of tokens) if (userId === user.id) tokens.delete(token);
  return { success: true };
}

async function handle(req, res) {
  const url = new URL(req.url, 'http://localhost');
  const path = url.pathname;
  if (req.method === 'GET' && path.startsWith('/uploads/')) {
    const file = uploads.get(path.slice('/uploads/'.length)) || fail(404, 'Nicht gefunden');
    res.writeHead(200, { 'Content-Type': file.type, 'Content-Length': file.bytes.length });
    return res.end(file.bytes);
  }
  const keyMissing = opts.apiKey !== null && req.headers['x-api-key'] !== opts.apiKey;
  if (path.startsWith('/api/') && keyMissing) fail(401, 'Ungültiger API-Schlüssel');
  const route = `${req.method} ${path}`;
  if (Object.hasOwn(routes, route)) return send(res, 200, await routes[route](req, url.searchParams));
  const admin = /^\/api\/admin\/users\/([^/]+)(?:\/(role|password))?$/.exec(path);
  if (admin && req.method === (admin[2] ? 'POST' : 'DELETE')) {
    let id;
    try { id = decodeURIComponent(admin[1]); } catch { fail(404, 'Nicht gefunden'); }
    return send(res, 200, await adminUserRoute(req, id, admin[2]));
  }
  fail(404, 'Nicht gefunden');
}

const server = http.createServer((req, res) => {
  handle(req, res).catch((err) => {
    if (!err.status) console.error(err);
    if (!res.headersSent) send(res, err.status || 500, { error: err.status ? err.message : 'Interner Serverfehler' });
  });
});

server.on('error', (err) => {
  console.error(`server error: ${err.message}`);
  process.exit(1);
});

(async () => {
  if (opts.admin) await createAccount(opts.admin, 'admin');
  server.listen(opts.port, opts.host, () => console.log(`listening on http://${opts.host}:${server.address().port}`));
})();
