#!/usr/bin/env python3
"""Stand-in for the Windows AutoType helper program, for X11 via xdotool.

The Java code talks to a separate AutoType helper program (a Windows
executable) on localhost:1557. This script is a small working replacement for
it on X11. It was written only from AutoTyper's calls (both copies of
AutoTyper.java), MainFrame.closeApplication / MainFrame.autotypeAccount and
FrmAutoType.java. It does its work by calling the `xdotool` command (Debian
package "xdotool"; recording also uses xinput and xmodmap, see below) and uses
only the Python 3 standard library.

Protocol, as AutoTyper speaks it: each request uses a new TCP connection and
sends one XML <method> element, ending with "\n" (a doautotype config may
itself contain newlines):

  <method name="ping"/>          reply: exactly "pong", no newline, then close
  <method name="findwindows"/>   reply: XML document, one <window title="..."/>
                                 per window (AutoTyper reads the FIRST
                                 attribute, so a window element has only one),
                                 then close
  <method name="recordaction"/>  no reply is read; the client closes at once
  <method name="getaction"/>     reply: XML document with
                                 <action type="keys|leftclick|...">payload</action>
                                 elements, or an <error> element; then close
  <method name="doautotype"><param name="target">TITLE</param>
      <param name="config">SEQUENCE</param></method>
                                 no reply is read; the client closes at once
                                 (AutoTyper XML-escapes & < > in the title
                                 and the config)
  <method name="shutdown" />     sent by closeApplication; no reply is read

The client sets a 150 ms read timeout, so every reply starts at once.

Config syntax (SendKeys style; autotypeAccount turns \\% \\^ \\+ \\~ \\( \\)
\\{ \\} into {%} {^} {+} {~} {(} {)} {{} {}}, and replaces $Field$ with field
values before sending):
  plain text           typed as it is
  {TAB} {ENTER} ...    special keys, optional repeat count: {TAB 3}
  + ^ %                Shift / Ctrl / Alt for the next key or (group)
  ~                    Enter
  {+} {^} {%} {~} {(} {)} {{} {}} {[} {]}   the literal character
  {Wait:n}             pause n milliseconds (the delay prompt asks for ms)
  {Keys:...}           recorded keys, read with the same syntax
  {MouseClick:L,x,y} {MouseDown:L,x,y} {MouseUp:L,x,y}  (R = right button)

Recording: recordaction starts watching the keys pressed and the mouse
buttons clicked (with "xinput test-xi2", Debian package "xinput", and the
keymap from "xmodmap -pke", package "x11-xserver-utils"), and the next window
the user activates. Input to the window that was active at the start (the
AutoType dialog: its Stop button) is left out. getaction ends the recording
and returns <window title="..."/> for the activated window (AutoTyper ignores
this element), then in order <action type="leftclick|rightclick">x,y</action>
for each click and <action type="keys">...</action> for each run of keys,
written in the config syntax above; AutoTyper turns them into
{MouseClick:L,x,y} and {Keys:...}. Without xinput or xmodmap only the window
is recorded, and the configuration text in FrmAutoType becomes empty.

Usage:  python3 stubs/autotype_helper.py [--port N] [--verbose]
        (or set the AUTOTYPE_PORT environment variable; default 1557)
Needs DISPLAY set to the X server that the target windows run on.
"""

import os
import re
import socket
import socketserver
import subprocess
import sys
import threading
import time

HOST = "127.0.0.1"
DEFAULT_PORT = 1557
READ_TIMEOUT = 5.0          # seconds to wait for a request from a client
MAX_REQUEST = 1 << 20       # refuse requests larger than 1 MiB
TYPE_DELAY_MS = 12          # xdotool type --delay
VERBOSE = False

XML_HEAD = '<?xml version="1.0" encoding="UTF-8"?>'


def log(*parts):
    if VERBOSE:
        print("[autotype-helper]", *parts, file=sys.stderr, flush=True)


def warn(*parts):
    print("[autotype-helper]", *parts, file=sys.stderr, flush=True)


# --------------------------------------------------------------------------
# xdotool wrappers
# --------------------------------------------------------------------------

def xdo(*args, timeout=10.0, quiet=False):
    """Runs xdotool and returns (returncode, stdout)."""
    try:
        p = subprocess.run(["xdotool"] + [str(a) for a in args],
                           stdout=subprocess.PIPE, stderr=subprocess.PIPE,
                           timeout=timeout)
        out = p.stdout.decode("utf-8", "replace")
        if p.returncode != 0 and not quiet:
            log("xdotool", " ".join(str(a) for a in args), "->", p.returncode,
                p.stderr.decode("utf-8", "replace").strip())
        return p.returncode, out
    except (OSError, subprocess.SubprocessError) as e:
        log("xdotool failed:", e)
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
    for cmd in (("getactivewindow",), ("getwindowfocus",)):
        rc, out = xdo(*cmd, quiet=True)
        out = out.strip()
        if rc == 0 and out.isdigit() and int(out) > 1:
            return int(out)
    return None


def find_window(title):
    """Window id with exactly this title; failing that, the only window whose
    title matches ignoring case, or the only one containing it."""
    ids = visible_window_ids()
    named = [(wid, window_name(wid)) for wid in ids]
    named = [(wid, n) for wid, n in named if n]
    for wid, n in named:
        if n == title:
            return wid
    t = title.strip().lower()
    if not t:
        return None
    for test in (lambda n: n.strip().lower() == t, lambda n: t in n.lower()):
        hits = [wid for wid, n in named if test(n)]
        if len(hits) == 1:
            return hits[0]
    return None


def activate(wid):
    """Brings the window to the front and gives it the keyboard focus.
    Returns True only if the focus is then really on it."""
    rc, _ = xdo("windowactivate", "--sync", wid, timeout=3.0)
    if rc != 0:
        # No window manager with _NET_ACTIVE_WINDOW: focus it directly.
        xdo("windowraise", wid)
        xdo("windowfocus", "--sync", wid, timeout=3.0)
    for _ in range(20):
        if active_window() == wid:
            return True
        time.sleep(0.05)
    return False


# --------------------------------------------------------------------------
# config (key sequence) parser
# --------------------------------------------------------------------------

SPECIAL_KEYS = {
    "BACKSPACE": "BackSpace", "BS": "BackSpace", "BKSP": "BackSpace",
    "BREAK": "Break", "CAPSLOCK": "Caps_Lock", "CLEAR": "Clear",
    "DELETE": "Delete", "DEL": "Delete", "DOWN": "Down", "END": "End",
    "ENTER": "Return", "RETURN": "Return", "ESC": "Escape", "ESCAPE": "Escape",
    "HELP": "Help", "HOME": "Home", "INSERT": "Insert", "INS": "Insert",
    "LEFT": "Left", "NUMLOCK": "Num_Lock", "PGDN": "Next", "PGUP": "Prior",
    "PRTSC": "Print", "RIGHT": "Right", "SCROLLLOCK": "Scroll_Lock",
    "TAB": "Tab", "UP": "Up", "SPACE": "space",
    "ADD": "KP_Add", "SUBTRACT": "KP_Subtract", "MULTIPLY": "KP_Multiply",
    "DIVIDE": "KP_Divide",
    "LWIN": "Super_L", "RWIN": "Super_R", "WIN": "Super_L",
    "APPS": "Menu",
}
for _n in range(1, 25):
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
    "\n": "Return", "\t": "Tab",
}

MODIFIERS = {"+": "shift", "^": "ctrl", "%": "alt"}
MOUSE_RE = re.compile(r"^\s*([LR])\s*,\s*(-?\d+)\s*,\s*(-?\d+)\s*$", re.I)


def char_keysym(c):
    if c.isascii() and c.isalnum():
        return c
    if c in CHAR_KEYSYMS:
        return CHAR_KEYSYMS[c]
    return "U%04X" % ord(c)


class Parser:
    """Turns a config string into a list of steps:
         ("text", str)              typed with xdotool type
         ("key", combo)             pressed with xdotool key
         ("wait", milliseconds)
         ("mouse", kind, button, x, y)   kind = click | down | up
    Never raises on bad input: stray characters are typed as they are."""

    def __init__(self, s):
        self.s = s
        self.i = 0
        self.steps = []

    def parse(self):
        self.seq(self.steps, until_brace=False)
        while self.i < len(self.s):          # a stray "}" or ")"
            self.add_text(self.steps, self.s[self.i])
            self.i += 1
            self.seq(self.steps, until_brace=False)
        return self.steps

    @staticmethod
    def add_text(out, text):
        if out and out[-1][0] == "text":
            out[-1] = ("text", out[-1][1] + text)
        else:
            out.append(("text", text))

    def seq(self, out, until_brace, until_paren=False, mods=()):
        s = self.s
        while self.i < len(s):
            c = s[self.i]
            if until_brace and c == "}":
                return
            if until_paren and c == ")":
                return
            if c in MODIFIERS:
                held = list(mods)
                while self.i < len(s) and s[self.i] in MODIFIERS:
                    m = MODIFIERS[s[self.i]]
                    if m not in held:
                        held.append(m)
                    self.i += 1
                if self.i >= len(s):
                    break
                if s[self.i] == "(":
                    self.i += 1
                    self.seq(out, until_brace=False, until_paren=True,
                             mods=tuple(held))
                    if self.i < len(s) and s[self.i] == ")":
                        self.i += 1
                else:
                    self.one(out, tuple(held))
                continue
            if c == "(":
                self.i += 1
                self.seq(out, until_brace=False, until_paren=True, mods=mods)
                if self.i < len(s) and s[self.i] == ")":
                    self.i += 1
                continue
            self.one(out, mods)

    def one(self, out, mods):
        """One key: a character, ~ or a {token}."""
        s = self.s
        c = s[self.i]
        if c == "~":
            self.i += 1
            out.append(("key", combo(mods, "Return")))
            return
        if c == "{":
            self.brace(out, mods)
            return
        self.i += 1
        if mods:
            out.append(("key", combo(mods, char_keysym(c))))
        else:
            self.add_text(out, c)

    def brace(self, out, mods):
        s = self.s
        start = self.i
        # {{} and {}} and {x} for one literal character (also "{+ 3}")
        m = re.compile(r"\{(.)(?:\s+(\d+))?\}", re.S).match(s, start)
        if m and m.group(1) in "{}+^%~()[]":
            self.i = m.end()
            self.repeat(out, mods, char_keysym(m.group(1)), m.group(1),
                        int(m.group(2) or 1))
            return
        low = s[start + 1:start + 6].lower()
        if low == "keys:":
            self.i = start + 6
            self.seq(out, until_brace=True, mods=mods)
            if self.i < len(s) and s[self.i] == "}":
                self.i += 1
            return
        end = s.find("}", start + 1)
        if end < 0:                           # unmatched "{": literal text
            self.i = start + 1
            self.add_text(out, "{")
            return
        body = s[start + 1:end]
        self.i = end + 1
        name, _, arg = body.partition(":")
        lname = name.strip().lower()
        if _ and lname == "wait":
            try:
                out.append(("wait", max(0, int(arg.strip()))))
            except ValueError:
                warn("bad wait token ignored: {%s}" % body)
            return
        if _ and lname in ("mouseclick", "mousedown", "mouseup"):
            mm = MOUSE_RE.match(arg)
            if mm:
                out.append(("mouse", lname[5:],
                            1 if mm.group(1).upper() == "L" else 3,
                            int(mm.group(2)), int(mm.group(3))))
            else:
                warn("bad mouse token ignored: {%s}" % body)
            return
        # {KEY} or {KEY n}
        parts = body.split()
        key = parts[0].upper() if parts else ""
        count = 1
        if len(parts) == 2 and parts[1].isdigit():
            count = int(parts[1])
        if key in SPECIAL_KEYS and len(parts) <= 2 and (len(parts) == 1 or parts[1].isdigit()):
            for _i in range(min(count, 1000)):
                out.append(("key", combo(mods, SPECIAL_KEYS[key])))
            return
        if len(parts) in (1, 2) and len(parts[0]) == 1 and (len(parts) == 1 or parts[1].isdigit()):
            # {a 5}: a character repeated
            ch = parts[0]
            self.repeat(out, mods, char_keysym(ch), ch, count)
            return
        warn("unknown token typed as text: {%s}" % body)
        self.add_text(out, "{" + body + "}")

    def repeat(self, out, mods, keysym, ch, count):
        for _i in range(min(count, 1000)):
            if mods:
                out.append(("key", combo(mods, keysym)))
            else:
                self.add_text(out, ch)


def combo(mods, keysym):
    return "+".join(list(mods) + [keysym])


def parse_config(config):
    try:
        return Parser(config).parse()
    except Exception as e:                    # never crash on odd input
        warn("config could not be parsed (%s); typing it as plain text" % e)
        return [("text", config)]


# --------------------------------------------------------------------------
# AutoType
# --------------------------------------------------------------------------

type_lock = threading.Lock()
stopping = threading.Event()


def run_steps(wid, steps):
    for step in steps:
        if stopping.is_set():
            return
        kind = step[0]
        if kind == "wait":
            stopping.wait(step[1] / 1000.0)
            continue
        # Every step re-checks the focus: never type into some other window.
        if active_window() != wid and not activate(wid):
            warn("target window lost the focus; autotype stopped")
            return
        if kind == "text":
            xdo("type", "--delay", TYPE_DELAY_MS, "--", step[1], timeout=300)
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


def do_autotype(target, config):
    with type_lock:
        try:
            wid = find_window(target)
            if wid is None:
                warn("autotype: no window titled %r" % target)
                return
            if not activate(wid):
                warn("autotype: could not focus window %r" % target)
                return
            steps = parse_config(config)
            log("autotype into", hex(wid), "steps:", steps)
            run_steps(wid, steps)
        except Exception as e:
            warn("autotype failed:", e)


# --------------------------------------------------------------------------
# recording
# --------------------------------------------------------------------------

# Keys and clicks are seen with xinput (Debian package "xinput"), which prints
# the X server's raw input events; xmodmap (package "x11-xserver-utils") gives
# the keymap that turns their key codes into characters. Without these two
# programs only the activated window is recorded.

KEYSYM_CHARS = dict((sym, ch) for ch, sym in CHAR_KEYSYMS.items()
                    if ch not in "\n\t")
KEYSYM_TOKENS = {"KP_Enter": "ENTER", "ISO_Left_Tab": "TAB"}
for _tok, _sym in SPECIAL_KEYS.items():
    KEYSYM_TOKENS.setdefault(_sym, _tok)
MODIFIER_KEYSYMS = {"Shift_L": "+", "Shift_R": "+", "Control_L": "^",
                    "Control_R": "^", "Alt_L": "%", "Alt_R": "%",
                    "Meta_L": "%", "Meta_R": "%"}
SENDKEYS_SPECIAL = "+^%~(){}[]"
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
    if sym in KEYSYM_TOKENS and keysym_char(sym) is None:
        return mods + "{" + KEYSYM_TOKENS[sym] + "}"
    shifted = "+" in held and len(syms) > 1 and syms[1] != "NoSymbol"
    ch = keysym_char(syms[1] if shifted else sym)
    if ch is None:
        return None
    if "^" in held or "%" in held:       # a shortcut: modifiers + the key
        ch = keysym_char(sym) or ch
        return mods + ("{%s}" % ch if ch in SENDKEYS_SPECIAL else ch.lower())
    if "+" in held and not shifted and ch.isalpha():
        ch = ch.upper()
    if ch == " ":
        return " "
    return "{%s}" % ch if ch in SENDKEYS_SPECIAL else ch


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
            rc, out = xdo("getwindowgeometry", "--shell", own_window)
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
                rc, out = xdo("getmouselocation", "--shell")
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
        return [a for a in self.actions if a[1]]


class Recorder:
    def __init__(self):
        self.lock = threading.Lock()
        self.active = False
        self.generation = 0
        self.start_window = None
        self.result = None          # (id, title) of the window activated
        self.input = None           # InputRecorder of the running recording

    def start(self):
        with self.lock:
            self.generation += 1
            gen = self.generation
            self.active = True
            self.result = None
            self.start_window = active_window()
            old, self.input = self.input, None
        if old is not None:
            old.stop()
        log("recording started; active window", self.start_window)
        rec = InputRecorder(self.start_window)
        with self.lock:
            if gen == self.generation:
                self.input = rec
                rec = None
        if rec is not None:                   # stopped meanwhile
            rec.stop()
        threading.Thread(target=self.poll, args=(gen,), daemon=True).start()

    def poll(self, gen):
        while not stopping.is_set():
            with self.lock:
                if gen != self.generation or not self.active or self.result:
                    return
                start = self.start_window
            wid = active_window()
            if wid is not None and wid != start:
                title = window_name(wid)
                if title:
                    with self.lock:
                        if gen == self.generation and self.active:
                            self.result = (wid, title)
                    log("recorded window", hex(wid), repr(title))
                    return
            time.sleep(0.1)

    def stop(self):
        """Ends the recording; returns (was_recording, window, actions)."""
        with self.lock:
            was = self.active
            self.active = False
            self.generation += 1
            result, rec, self.input = self.result, self.input, None
        actions = rec.stop() if rec is not None else []
        return was, result, actions


recorder = Recorder()


# --------------------------------------------------------------------------
# request handling
# --------------------------------------------------------------------------

METHOD_RE = re.compile(r"<method\s+name\s*=\s*([\"'])([^\"']*)\1", re.I)
SELF_CLOSED_RE = re.compile(r"<method\b[^>]*/\s*>", re.I)
TARGET_RE = re.compile(r"<param\s+name\s*=\s*([\"'])target\1\s*>(.*?)</param>", re.I | re.S)
CONFIG_RE = re.compile(r"<param\s+name\s*=\s*([\"'])config\1\s*>(.*)</param>", re.I | re.S)
ENTITY_RE = re.compile(r"&(#[0-9]+|#[xX][0-9a-fA-F]+|amp|lt|gt|quot|apos);")
BAD_XML_CHARS = re.compile("[\x00-\x08\x0b\x0c\x0e-\x1f\ufffe\uffff]")


def xml_unescape(s):
    def sub(m):
        e = m.group(1)
        try:
            if e[:2] in ("#x", "#X"):
                return chr(int(e[2:], 16))
            if e[0] == "#":
                return chr(int(e[1:]))
        except (ValueError, OverflowError):
            return m.group(0)
        return {"amp": "&", "lt": "<", "gt": ">", "quot": '"', "apos": "'"}[e]
    return ENTITY_RE.sub(sub, s)


def xml_escape(s):
    s = BAD_XML_CHARS.sub("", s)
    return (s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
             .replace('"', "&quot;"))


def decode(data):
    try:
        return data.decode("utf-8")
    except UnicodeDecodeError:
        return data.decode("cp1252", "replace")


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
        """Reads until one whole <method> element is in; for doautotype
        (whose config may contain newlines and, from the 001 client, raw
        markup) reads until the client closes the connection."""
        sock = self.request
        sock.settimeout(READ_TIMEOUT)
        buf = b""
        while len(buf) < MAX_REQUEST:
            text = decode(buf)
            m = METHOD_RE.search(text)
            name = m.group(2).lower() if m else None
            if name == "doautotype":
                if text.endswith("\n") and \
                        text.rstrip().lower().endswith("</method>"):
                    return text
            elif "\n" in text or (name is not None and (
                    SELF_CLOSED_RE.search(text) or "</method>" in text.lower())):
                return text
            try:
                chunk = sock.recv(65536)
            except socket.timeout:
                break
            except OSError:
                break
            if not chunk:
                break
            buf += chunk
        return decode(buf)

    def handle(self):
        try:
            text = self.read_request()
        except Exception as e:
            warn("read failed:", e)
            return
        m = METHOD_RE.search(text)
        name = m.group(2).strip().lower() if m else ""
        log("request:", repr(text[:200]))
        try:
            if name == "ping":
                self.send("pong")
            elif name == "findwindows":
                self.find_windows()
            elif name == "recordaction":
                recorder.start()
            elif name == "getaction":
                self.get_action()
            elif name == "doautotype":
                self.autotype(text)
            elif name in ("shutdown", "quit", "exit"):
                log("shutdown requested")
                stopping.set()
                threading.Thread(target=self.server.shutdown, daemon=True).start()
            else:
                warn("malformed or unknown request:", repr(text[:200]))
                self.send(XML_HEAD + "<error>unknown request</error>")
        except Exception as e:
            warn("request %r failed: %s" % (name, e))
            self.send(XML_HEAD + "<error>%s</error>" % xml_escape(str(e)))

    def find_windows(self):
        # The client gives up after 150 ms without data, so the head goes out
        # first and each window as soon as its title is known.
        self.send(XML_HEAD + "<windows>")
        alive = self.keep_alive()
        try:
            seen = set()
            for wid in visible_window_ids():
                title = window_name(wid)
                if title is None:
                    continue
                title = BAD_XML_CHARS.sub("", title)
                if not title.strip() or title in seen:
                    continue
                seen.add(title)
                self.send('<window title="%s"/>' % xml_escape(title))
        finally:
            alive.set()
        self.send("</windows>")

    def get_action(self):
        # The client waits at most 150 ms for each piece: the head goes first.
        self.send(XML_HEAD + "<actions>")
        alive = self.keep_alive()
        try:
            was_recording, result, actions = recorder.stop()
        finally:
            alive.set()
        if not was_recording:
            # AutoTyper treats an <error> element as failure.
            self.send("<error>not recording</error></actions>")
            return
        body = ""
        if result:
            body = '<window title="%s"/>' % xml_escape(result[1])
        # The recorded keys and clicks, in order, one attribute each (AutoTyper
        # reads the first attribute and the first text child).
        for kind, payload in actions:
            body += '<action type="%s">%s</action>' % (kind, xml_escape(payload))
        self.send(body + "</actions>")

    def autotype(self, text):
        t = TARGET_RE.search(text)
        c = CONFIG_RE.search(text)
        if not t or not c:
            warn("malformed doautotype request ignored")
            self.send(XML_HEAD + "<error>malformed doautotype request</error>")
            return
        target = xml_unescape(t.group(2))
        config = xml_unescape(c.group(2))
        threading.Thread(target=do_autotype, args=(target, config),
                         daemon=True).start()


class Server(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


def main(argv):
    global VERBOSE
    port = os.environ.get("AUTOTYPE_PORT", str(DEFAULT_PORT))
    args = list(argv)
    while args:
        a = args.pop(0)
        if a in ("-v", "--verbose"):
            VERBOSE = True
        elif a in ("-p", "--port") and args:
            port = args.pop(0)
        elif a.startswith("--port="):
            port = a.split("=", 1)[1]
        elif a.isdigit():
            port = a
        elif a in ("-h", "--help"):
            print(__doc__)
            return 0
        else:
            print("unknown argument: %s (try --help)" % a, file=sys.stderr)
            return 2
    try:
        port = int(port)
    except ValueError:
        print("bad port: %s" % port, file=sys.stderr)
        return 2
    if not os.environ.get("DISPLAY"):
        warn("warning: DISPLAY is not set; xdotool will not work")
    try:
        server = Server((HOST, port), Handler)
    except OSError as e:
        print("cannot listen on %s:%d: %s" % (HOST, port, e), file=sys.stderr)
        return 1
    warn("listening on %s:%d" % (HOST, port))
    try:
        server.serve_forever(poll_interval=0.2)
    except KeyboardInterrupt:
        pass
    finally:
        stopping.set()
        server.server_close()
    warn("stopped")
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
