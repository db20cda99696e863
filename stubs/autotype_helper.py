#!/usr/bin/env python3
"""Stand-in for the Windows AutoType helper program that AutoTyper talks to on
localhost:1557: it answers AutoTyper's requests (ping, findwindows,
recordaction, getaction, doautotype) and the main window's shutdown, listing,
recording and typing into X11 windows with xdotool (recording also uses xinput
and xmodmap). Start it with `DISPLAY=:0 python3 stubs/autotype_helper.py [--port N]`.
"""

import re
import socketserver
import subprocess
import sys
import threading
import time

HOST = "127.0.0.1"
DEFAULT_PORT = 1557
READ_TIMEOUT = 5.0          # seconds to wait for a request from a client
TYPE_DELAY_MS = 12          # xdotool type --delay

XML_HEAD = '<?xml version="1.0" encoding="UTF-8"?>'


def warn(*parts):
    print("[autotype-helper]", *parts, file=sys.stderr, flush=True)


# --------------------------------------------------------------------------
# xdotool wrappers
# --------------------------------------------------------------------------

def xdo(*args, timeout=10.0):
    """Runs xdotool and returns (returncode, stdout)."""
    try:
        p = subprocess.run(["xdotool"] + [str(a) for a in args],
                           stdout=subprocess.PIPE, stderr=subprocess.DEVNULL,
                           timeout=timeout)
        return p.returncode, p.stdout.decode("utf-8", "replace")
    except (OSError, subprocess.SubprocessError):
        return -1, ""


def visible_window_ids():
    """The named top-level windows: children of the root window, or, under a
    window manager that puts each window into an unnamed frame, the children
    of those frames. (Toolkits' own named inner windows lie deeper.)"""
    for depth in (1, 2):
        rc, out = xdo("search", "--onlyvisible", "--maxdepth", depth,
                      "--name", ".")
        if rc not in (0, 1):  # 1 = nothing found
            return []
        ids = [int(line) for line in out.split() if line.strip().isdigit()]
        if ids:
            return ids
    return []


def window_name(wid):
    rc, out = xdo("getwindowname", wid)
    if rc != 0:
        return None
    return out.rstrip("\n")


def active_window():
    """The active window (needs an EWMH window manager) or, failing that,
    the top-level window that has the keyboard focus."""
    for cmd in ("getactivewindow", "getwindowfocus"):
        rc, out = xdo(cmd)
        out = out.strip()
        if rc == 0 and out.isdigit() and int(out) > 1:
            return int(out)
    return None


def find_window(title):
    """Id of the window with exactly this title, or None."""
    for wid in visible_window_ids():
        if window_name(wid) == title:
            return wid
    return None


def activate(wid):
    """Brings the window to the front and gives it the keyboard focus."""
    rc, _ = xdo("windowactivate", "--sync", wid, timeout=3.0)
    if rc != 0:
        # No window manager with _NET_ACTIVE_WINDOW: focus it directly.
        xdo("windowraise", wid)
        xdo("windowfocus", "--sync", wid, timeout=3.0)


# --------------------------------------------------------------------------
# config (key sequence) parser
# --------------------------------------------------------------------------

SPECIAL_KEYS = {
    "BACKSPACE": "BackSpace", "DELETE": "Delete", "DOWN": "Down", "END": "End",
    "ENTER": "Return", "ESC": "Escape", "HOME": "Home", "INSERT": "Insert",
    "LEFT": "Left", "PGDN": "Next", "PGUP": "Prior", "RIGHT": "Right",
    "TAB": "Tab", "UP": "Up",
}
for _n in range(1, 13):
    SPECIAL_KEYS["F%d" % _n] = "F%d" % _n

# keysym names for ASCII punctuation, used when a character needs modifiers
CHAR_KEYSYMS = {
    " ": "space", "!": "exclam", '"': "quotedbl", "#": "numbersign",
    "$": "dollar", "%": "percent", "&": "ampersand", "'": "apostrophe",
    "(": "parenleft", ")": "parenright", "*": "asterisk", "+": "plus",
    ",": "comma", "-": "minus", ".": "period", "/": "slash", ":": "colon",
    ";": "semicolon", "<": "less", "=": "equal", ">": "greater",
    "?": "question", "@": "at", "[": "bracketleft", "\\": "backslash",
    "]": "bracketright", "^": "asciicircum", "_": "underscore", "`": "grave",
    "{": "braceleft", "|": "bar", "}": "braceright", "~": "asciitilde",
}

MODIFIERS = {"+": "shift", "^": "ctrl", "%": "alt"}
ESCAPED = "{}+^%~()"        # {x}: the character x itself
TOKEN_RE = re.compile(r"\{([{}+^%~()]|[^{}]*)\}")
MOUSE_RE = re.compile(r"^Mouse(Click|Down|Up):([LR]),(-?\d+),(-?\d+)$")


def char_keysym(c):
    if c.isascii() and c.isalnum():
        return c
    if c in CHAR_KEYSYMS:
        return CHAR_KEYSYMS[c]
    return "U%04X" % ord(c)


def parse_config(s, i=0, steps=None, in_keys=False):
    """Turns a config into a list of steps:
         ("text", str)              typed with xdotool type
         ("key", combo)             pressed with xdotool key
         ("wait", milliseconds)
         ("mouse", kind, button, x, y)   kind = click | down | up
    + ^ % hold Shift / Ctrl / Alt for the next key; {x} is the character x
    for x in {}+^%~(); {TAB} etc. are special keys; {Wait:n}, {Keys:...} and
    {MouseClick/Down/Up:L|R,x,y} as AutoTyper and FrmAutoType write them.
    Anything else is typed as it is. For {Keys:...} (in_keys) returns the
    steps and the index after its closing brace."""
    steps = [] if steps is None else steps
    mods = []
    while i < len(s):
        c = s[i]
        if in_keys and c == "}":
            return steps, i + 1
        if c in MODIFIERS:
            mods.append(MODIFIERS[c])
            i += 1
            continue
        if s.startswith("{Keys:", i):
            steps, i = parse_config(s, i + 6, steps, True)
            continue
        m = TOKEN_RE.match(s, i)
        text, keysym = c, char_keysym(c)
        i += 1
        if m:
            token = m.group(1)
            mouse = MOUSE_RE.match(token)
            if token.startswith("Wait:") and token[5:].isdigit():
                steps.append(("wait", int(token[5:])))
                i = m.end()
                continue
            if mouse:
                steps.append(("mouse", mouse.group(1).lower(),
                              1 if mouse.group(2) == "L" else 3,
                              int(mouse.group(3)), int(mouse.group(4))))
                i = m.end()
                continue
            if token in SPECIAL_KEYS:
                text, keysym = None, SPECIAL_KEYS[token]
                i = m.end()
            elif token in ESCAPED and len(token) == 1:
                text, keysym = token, char_keysym(token)
                i = m.end()
        if mods or text is None:
            steps.append(("key", "+".join(mods + [keysym])))
        elif steps and steps[-1][0] == "text":
            steps[-1] = ("text", steps[-1][1] + text)
        else:
            steps.append(("text", text))
        mods = []
    return (steps, i) if in_keys else steps


type_lock = threading.Lock()


def do_autotype(target, config):
    with type_lock:
        wid = find_window(target)
        if wid is None:
            warn("autotype: no window titled %r" % target)
            return
        activate(wid)
        for step in parse_config(config):
            kind = step[0]
            if kind == "wait":
                time.sleep(step[1] / 1000.0)
            elif kind == "text":
                # --clearmodifiers: keys still held (the AutoType hotkey's
                # Ctrl and Shift) do not change what is typed
                xdo("type", "--clearmodifiers", "--delay", TYPE_DELAY_MS,
                    "--", step[1], timeout=300)
            elif kind == "key":
                xdo("key", "--clearmodifiers", "--", step[1])
            elif kind == "mouse":
                _, what, button, x, y = step
                xdo("mousemove", "--sync", x, y)
                if what == "click":
                    xdo("click", button)
                elif what == "down":
                    xdo("mousedown", button)
                else:
                    xdo("mouseup", button)


# --------------------------------------------------------------------------
# recording
# --------------------------------------------------------------------------

# Keys and clicks are seen with xinput (Debian package "xinput"), which prints
# the X server's raw input events; xmodmap (package "x11-xserver-utils") gives
# the keymap that turns their key codes into characters.

KEYSYM_CHARS = dict((sym, ch) for ch, sym in CHAR_KEYSYMS.items())
KEYSYM_TOKENS = dict((sym, tok) for tok, sym in SPECIAL_KEYS.items())
KEYSYM_TOKENS["KP_Enter"] = "ENTER"
MODIFIER_KEYSYMS = {"Shift_L": "+", "Shift_R": "+", "Control_L": "^",
                    "Control_R": "^", "Alt_L": "%", "Alt_R": "%",
                    "Meta_L": "%", "Meta_R": "%"}
XI_EVENT_RE = re.compile(r"^EVENT type \d+ \((\w+)\)")
XI_DETAIL_RE = re.compile(r"^\s+detail:\s*(\d+)")


def load_keymap():
    """{keycode: [keysym names]} from xmodmap, or None."""
    try:
        p = subprocess.run(["xmodmap", "-pke"], stdout=subprocess.PIPE,
                           stderr=subprocess.PIPE, timeout=5)
    except (OSError, subprocess.SubprocessError):
        return None
    keymap = {}
    for line in p.stdout.decode("utf-8", "replace").splitlines():
        m = re.match(r"\s*keycode\s+(\d+)\s*=\s*(.*)$", line)
        if m:
            keymap[int(m.group(1))] = m.group(2).split()
    return keymap or None


def keysym_char(sym):
    if len(sym) == 1:
        return sym
    if sym in KEYSYM_CHARS:
        return KEYSYM_CHARS[sym]
    if re.match(r"^KP_\d$", sym):
        return sym[3]
    m = re.match(r"^U([0-9A-Fa-f]{4,6})$", sym)
    return chr(int(m.group(1), 16)) if m else None


def key_token(syms, held):
    """One key press in the config syntax ("a", "{+}", "+a", "^c", "{TAB}"),
    or None for keys that are not recorded."""
    mods = "".join(m for m in "+^%" if m in held)
    sym = syms[0] if syms else "NoSymbol"
    if sym in KEYSYM_TOKENS:
        return mods + "{" + KEYSYM_TOKENS[sym] + "}"
    shifted = "+" in held and len(syms) > 1 and syms[1] != "NoSymbol"
    ch = keysym_char(syms[1] if shifted else sym)
    if ch is None:
        return None
    if "^" in held or "%" in held:       # a shortcut: modifiers + the key
        ch = keysym_char(sym) or ch
        return mods + ("{%s}" % ch if ch in ESCAPED else ch.lower())
    if "+" in held and not shifted and ch.isalpha():
        ch = ch.upper()
    return "{%s}" % ch if ch in ESCAPED else ch


class InputRecorder:
    """Records key presses and mouse clicks while it runs, leaving out those
    that go to the window that was active when it started (the AutoType
    dialog itself: its Stop button, its keys)."""

    def __init__(self, own_window):
        self.own_window = own_window
        self.own_rect = None
        self.actions = []            # [type, payload]
        self.active = own_window     # the active window, polled
        self.running = True
        self.proc = None
        self.keymap = load_keymap()
        if own_window is not None:
            _, out = xdo("getwindowgeometry", "--shell", own_window)
            g = dict(l.split("=", 1) for l in out.split() if "=" in l)
            try:
                self.own_rect = tuple(int(g[k]) for k in
                                      ("X", "Y", "WIDTH", "HEIGHT"))
            except (KeyError, ValueError):
                pass
        if self.keymap is None:
            warn("xmodmap not found: keys and clicks are not recorded")
            return
        try:
            self.proc = subprocess.Popen(
                ["stdbuf", "-oL", "xinput", "test-xi2", "--root"],
                stdout=subprocess.PIPE, stderr=subprocess.DEVNULL)
        except OSError as e:
            warn("xinput not started (%s): keys and clicks are not recorded" % e)
            return
        threading.Thread(target=self.read, daemon=True).start()
        threading.Thread(target=self.poll, daemon=True).start()

    def poll(self):
        while self.running:
            self.active = active_window()
            time.sleep(0.05)

    def add(self, kind, payload):
        if kind == "keys" and self.actions and self.actions[-1][0] == "keys":
            self.actions[-1][1] += payload
        else:
            self.actions.append([kind, payload])

    def read(self):
        held = set()
        event = None
        for raw in self.proc.stdout:
            line = raw.decode("utf-8", "replace")
            m = XI_EVENT_RE.match(line)
            if m:
                event = m.group(1)
                continue
            m = XI_DETAIL_RE.match(line)
            if not m or event is None:
                continue
            detail, kind, event = int(m.group(1)), event, None
            if kind in ("RawKeyPress", "RawKeyRelease"):
                syms = self.keymap.get(detail, [])
                mod = MODIFIER_KEYSYMS.get(syms[0] if syms else "")
                if mod:
                    (held.add if kind == "RawKeyPress" else held.discard)(mod)
                    continue
                if kind != "RawKeyPress" or not self.running:
                    continue
                if self.own_window is not None and self.active == self.own_window:
                    self.active = active_window()   # the poll may lag behind
                if self.own_window is None or self.active != self.own_window:
                    token = key_token(syms, held)
                    if token:
                        self.add("keys", token)
            elif kind == "RawButtonPress" and detail in (1, 3) and self.running:
                _, out = xdo("getmouselocation", "--shell")
                g = dict(l.split("=", 1) for l in out.split() if "=" in l)
                try:
                    x, y = int(g["X"]), int(g["Y"])
                except (KeyError, ValueError):
                    continue
                r = self.own_rect
                if r and r[0] <= x < r[0] + r[2] and r[1] <= y < r[1] + r[3]:
                    continue                 # a click on the AutoType dialog
                self.add("leftclick" if detail == 1 else "rightclick",
                         "%d,%d" % (x, y))

    def stop(self):
        """Ends the recording; returns the actions as [type, payload] pairs."""
        time.sleep(0.05)                      # let xinput report the last input
        self.running = False
        if self.proc is not None:
            self.proc.terminate()
            try:
                self.proc.wait(timeout=2)
            except subprocess.TimeoutExpired:
                self.proc.kill()
        return self.actions


recording = None            # the InputRecorder from recordaction to getaction
recording_lock = threading.Lock()


# --------------------------------------------------------------------------
# request handling
# --------------------------------------------------------------------------

METHOD_RE = re.compile(r'<method name="(\w+)"')
AUTOTYPE_RE = re.compile(r'<param name="target">(.*?)</param>'
                         r'<param name="config">(.*)</param></method>', re.S)


def xml_unescape(s):
    return s.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")


def xml_escape(s):
    return (s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
             .replace('"', "&quot;"))


class Handler(socketserver.BaseRequestHandler):

    def setup(self):
        self.send_lock = threading.Lock()

    def send(self, text):
        with self.send_lock:
            try:
                self.request.sendall(text.encode("utf-8"))
            except OSError:
                pass

    def keep_alive(self):
        """Sends a space every 50 ms until the returned event is set: the
        client gives up after 150 ms without data, and xdotool can take
        longer than that on a busy machine (white space between XML elements
        means nothing)."""
        done = threading.Event()

        def tick():
            while not done.wait(0.05):
                self.send(" ")
        threading.Thread(target=tick, daemon=True).start()
        return done

    def read_request(self):
        """Reads one <method> element, which ends in "/>" or "</method>" and
        a newline (the client escapes < and > in a doautotype's values, whose
        config may contain newlines), or until the client closes."""
        self.request.settimeout(READ_TIMEOUT)
        buf = b""
        while not buf.endswith((b"/>\n", b"</method>\n")):
            try:
                chunk = self.request.recv(65536)
            except OSError:
                break
            if not chunk:
                break
            buf += chunk
        return buf.decode("utf-8", "replace")

    def handle(self):
        global recording
        text = self.read_request()
        m = METHOD_RE.search(text)
        name = m.group(1) if m else None
        if name == "ping":
            self.send("pong")
        elif name == "findwindows":
            self.find_windows()
        elif name == "recordaction":
            rec = InputRecorder(active_window())
            with recording_lock:
                old, recording = recording, rec
            if old is not None:
                old.stop()
        elif name == "getaction":
            self.get_action()
        elif name == "doautotype":
            a = AUTOTYPE_RE.search(text)
            if a:
                do_autotype(xml_unescape(a.group(1)), xml_unescape(a.group(2)))
        elif name == "shutdown":
            threading.Thread(target=self.server.shutdown, daemon=True).start()

    def find_windows(self):
        # The client gives up after 150 ms without data, so the head goes out
        # first and each window as soon as its title is known.
        self.send(XML_HEAD + "<windows>")
        alive = self.keep_alive()
        try:
            seen = set()
            for wid in visible_window_ids():
                title = window_name(wid)
                if title is None or not title.strip() or title in seen:
                    continue
                seen.add(title)
                self.send('<window title="%s"/>' % xml_escape(title))
        finally:
            alive.set()
        self.send("</windows>")

    def get_action(self):
        global recording
        # The client waits at most 150 ms for each piece: the head goes first.
        self.send(XML_HEAD + "<actions>")
        alive = self.keep_alive()
        try:
            with recording_lock:
                rec, recording = recording, None
            actions = rec.stop() if rec is not None else None
        finally:
            alive.set()
        if actions is None:
            # AutoTyper treats an <error> element as failure.
            self.send("<error>not recording</error></actions>")
            return
        # The recorded keys and clicks, in order, one attribute each (AutoTyper
        # reads the first attribute and the first text child).
        body = ""
        for kind, payload in actions:
            body += '<action type="%s">%s</action>' % (kind, xml_escape(payload))
        self.send(body + "</actions>")


class Server(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


def main(args):
    port = DEFAULT_PORT
    if args:
        if len(args) != 2 or args[0] != "--port" or not args[1].isdigit():
            print("usage: autotype_helper.py [--port N]", file=sys.stderr)
            return 2
        port = int(args[1])
    server = Server((HOST, port), Handler)
    try:
        server.serve_forever(poll_interval=0.2)
    except KeyboardInterrupt:
        pass
    server.server_close()
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
