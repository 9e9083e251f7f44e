"""Object and sprite-set sections of /o.bin (read by BlockTable.load and Navigator.load).

tools/make_data.py writes /o.bin and calls:
    object_section() -> bytes   what BlockTable.load reads (after the "u16 B; B*4 bytes" header)
    sprite_section() -> bytes   u16 N, then N x {u16 record length, Navigator.load record}

All values are big-endian (Java DataInputStream).

Object section (BlockTable.load):
    u16 count
    count x (20 bytes) {
        u8  type      0 player (an Actor), 2 ball, 3 goal; 4 corner object, 5 official, 6 HUD
        u8  layer     0 think + depth-sorted, 1 depth-sorted, 2 unsorted, 3 out of the match loops
        u8  tag       0 none, 1 ball, 2 referee, 3 linesman1, 4 linesman2, 5 billboard,
                      6 aimMarker, 7 menuFigure, 8 hudMarker, 9 arrowSprite, 10 panelSprite,
                      11 selectMarker, 12 marker, 13 controlMarker, 14 receiverMarker
        u8  spriteId  index into Navigator.list
        u8  bank      colour bank of the base BlockTable.bank() (3 for the officials)
        u8  flags     bit 0 flipX, bit 1 flipY
        u8  anim      starting animation id (255 none)
        u8  frame     starting absolute frame of the sprite set
        s32 worldX    pitch position, 8.8 fixed point
        s32 worldY
        s16 screenX   map pixels (GameCanvas.toScreen of the pitch position)
        s16 screenY
    }
    The k-th type-0 record (k = 0..21) is home player k (k < 11) or away player k - 11.

Sprite record (Navigator.load), after its u16 length:
    u8  source       0..7 slot of Navigator.images (0 /smoke.png, 3 /goal_new.png); 255 generated
    u8  flags        bit 0 kitted: marker colours are replaced by the colour bank's kit
    u16 sheetWidth   size of a generated sheet (0 for an image slot)
    u16 sheetHeight
    u8  frameCount
    frameCount x (15 bytes) {
        u16 x, u16 y     source rectangle in the sheet
        u8  w, u8 h
        u8  anchorX      reference point inside the frame
        u8  anchorY
        u8  shape        0 box, 1 figure, 2 disc, 3 ball, 4 arrow, 5 ring, 6 panel
        u8  param        figure pose, ball phase, arrow direction (0 up, 1 right, 2 down, 3 left)
        s32 colour       ARGB; a frame of an image slot is drawn as a box of this colour when
                         the image is missing (alpha 0: drawn as nothing)
    }
    u8  animCount
    animCount x { u8 id, u8 ticks per frame, u8 loop, u8 n, n x u8 frame }
    An animation id a set lacks falls back to its first animation.

Sprite sets: 0 outfield player, 1 goalkeeper, 2 ball, 3 goals (/goal_new.png), 4 corner
object (/smoke.png), 5 HUD.
"""

import struct

# ---------------------------------------------------------------- sprite sets

GENERATED = 255

SHAPE_BOX, SHAPE_FIGURE, SHAPE_DISC, SHAPE_BALL, SHAPE_ARROW, SHAPE_RING, SHAPE_PANEL = range(7)

(POSE_STAND, POSE_RUN_A, POSE_RUN_B, POSE_KICK, POSE_SLIDE, POSE_JUMP, POSE_FALLEN,
 POSE_ARMS_UP, POSE_DIVE, POSE_WAVE, POSE_TROPHY, POSE_CROUCH, POSE_THROW) = range(13)

UP, RIGHT, DOWN, LEFT = range(4)

SPRITE_OUTFIELD, SPRITE_KEEPER, SPRITE_BALL, SPRITE_GOAL, SPRITE_CORNER, SPRITE_HUD = range(6)


class SpriteSet:
    def __init__(self, source, kitted=False, sheet_width=0):
        self.source = source
        self.kitted = kitted
        self.sheet_width = sheet_width
        self.frames = []      # (x, y, w, h, ax, ay, shape, param, colour)
        self.anims = []       # (id, ticks, loop, [frames])
        self._x = 0
        self._y = 0
        self._row = 0

    def frame(self, w, h, ax, ay, shape=SHAPE_BOX, param=0, colour=0xFFFFFFFF, at=None):
        """Adds a frame; a generated sheet is packed in shelves. Returns its index."""
        if at is None:
            if self._x + w > self.sheet_width:
                self._x = 0
                self._y += self._row
                self._row = 0
            at = (self._x, self._y)
            self._x += w
            self._row = max(self._row, h)
        self.frames.append((at[0], at[1], w, h, ax, ay, shape, param, colour))
        return len(self.frames) - 1

    def anim(self, anim_id, frames, ticks=1, loop=True):
        assert 0 <= anim_id < 256 and frames and all(0 <= f < len(self.frames) for f in frames)
        self.anims.append((anim_id, ticks, 1 if loop else 0, list(frames)))

    def record(self):
        if self.source == GENERATED:
            width = max(f[0] + f[2] for f in self.frames)
            height = max(f[1] + f[3] for f in self.frames)
        else:
            width = height = 0
        out = struct.pack('>BBHHB', self.source, 1 if self.kitted else 0, width, height,
                          len(self.frames))
        for (x, y, w, h, ax, ay, shape, param, colour) in self.frames:
            out += struct.pack('>HHBBBBBBi', x, y, w, h, ax, ay, shape, param,
                               colour - (1 << 32) if colour >= 1 << 31 else colour)
        out += struct.pack('>B', len(self.anims))
        for (anim_id, ticks, loop, frames) in self.anims:
            out += struct.pack('>BBBB', anim_id, ticks, loop, len(frames)) + bytes(frames)
        return out


# Player frames: 20 x 26, reference point under the feet.
PLAYER_W, PLAYER_H = 20, 26


def player_set():
    s = SpriteSet(GENERATED, kitted=True, sheet_width=8 * PLAYER_W)
    pose = {}
    for p in range(13):
        pose[p] = s.frame(PLAYER_W, PLAYER_H, PLAYER_W // 2, PLAYER_H - 1, SHAPE_FIGURE, p)
    stand, run_a, run_b, kick = pose[POSE_STAND], pose[POSE_RUN_A], pose[POSE_RUN_B], pose[POSE_KICK]
    slide, jump, fallen, arms = pose[POSE_SLIDE], pose[POSE_JUMP], pose[POSE_FALLEN], pose[POSE_ARMS_UP]
    dive, wave, trophy, crouch = pose[POSE_DIVE], pose[POSE_WAVE], pose[POSE_TROPHY], pose[POSE_CROUCH]
    throw = pose[POSE_THROW]
    run = [run_a, stand, run_b, stand]
    # Directional animations: base + direction (0 up-left ... 7 left); frames face right.
    for d in range(8):
        s.anim(0 + d, [stand], 8)                       # stand
        s.anim(8 + d, run, 2)                           # run
        s.anim(16 + d, [stand, kick, kick, stand], 2, False)   # kick
        s.anim(24 + d, [slide, slide, slide, slide], 2, False)  # slide tackle
        s.anim(32 + d, [jump, jump, stand], 3, False)   # header
        s.anim(48 + d, [crouch, dive, dive, dive, fallen], 3, False)  # keeper dive
        s.anim(56 + d, [throw], 8)                      # keeper holds the ball
    s.anim(40, [fallen], 10, False)                     # fall down
    s.anim(41, [crouch, stand], 3, False)               # get up
    s.anim(42, [throw, throw, arms, stand], 3, False)   # throw-in
    s.anim(43, [wave, stand], 4)                        # appeal
    s.anim(44, run, 2)                                  # run (menus, cut scenes)
    s.anim(46, [stand, stand, stand, stand, wave, wave], 4)   # menu pose
    s.anim(111, run, 2)                                 # run off
    s.anim(117, [stand], 10)                            # idle variants
    s.anim(118, [stand, stand, wave, stand], 5)
    s.anim(161, [crouch, stand], 6)
    s.anim(129, [arms, stand, arms, stand], 3, False)   # celebrations
    s.anim(130, [jump, stand], 3, False)
    s.anim(131, [stand, wave], 7)                       # second idle set
    s.anim(132, [stand, crouch], 7)
    s.anim(154, [arms, arms, stand], 3, False)          # extra celebrations
    s.anim(155, [jump, arms, jump], 3, False)
    s.anim(156, [wave, arms, wave], 3, False)
    s.anim(157, [fallen, fallen, crouch, stand], 3, False)
    s.anim(158, [slide, slide, stand], 3, False)
    s.anim(160, [stand, trophy, trophy, trophy, trophy, trophy, stand], 4, False)  # trophy
    return s


def ball_set():
    s = SpriteSet(GENERATED, sheet_width=24)
    frames = [s.frame(6, 6, 3, 5, SHAPE_BALL, phase, 0xFFFFFFFF) for phase in range(4)]
    s.anim(0, frames, 1)
    return s


def goal_set():
    # /goal_new.png: 146 x 162; rows 0-80 the goal at the right end (net towards the upper
    # right), rows 81-161 the goal at the left end, sized to the posts, bar and net of the
    # ball physics. Reference point: the middle of the goal line on the ground, at (73, 55).
    s = SpriteSet(3)
    right = s.frame(146, 81, 73, 55, colour=0, at=(0, 0))
    left = s.frame(146, 81, 73, 55, colour=0, at=(0, 81))
    s.anim(0, [right])
    s.anim(1, [left])
    return s


def corner_set():
    # /smoke.png: 64 x 16, four 16 x 16 frames side by side; reference point bottom middle.
    s = SpriteSet(0)
    frames = [s.frame(16, 16, 8, 15, colour=0xFFC0C0C0, at=(16 * i, 0)) for i in range(4)]
    s.anim(0, frames, 3)
    return s


# HUD animation ids
HUD_PANEL = 0           # 0..9: sliding panel (one-shot, ends with finished)
HUD_TARGET = 10         # world target marker
HUD_ARROW_V = 14        # menu arrow, vertical (points up; flipY points down)
HUD_ARROW_H = 15        # menu arrow, horizontal (points right; flipX points left)
HUD_SELECTED = 16       # mini-map marker of the selected player
HUD_MARKER = 17         # mini-map marker
HUD_PRESS = 18          # shoot-out kick, missed
HUD_PRESS_SCORED = 19   # shoot-out kick, scored
HUD_AIM_RIGHT = 20      # goal-line aim marker (arrow down onto the point)
HUD_AIM_LEFT = 21       # goal-line aim marker (arrow up onto the point)
HUD_HEADER = 22         # marker over the controlled player's head
HUD_FOOTER = 23         # ring at a player's feet


def hud_set():
    s = SpriteSet(GENERATED, sheet_width=128)
    panel = [s.frame(96, 14, 0, 0, SHAPE_PANEL, 0, 0xFF183880),
             s.frame(96, 14, 0, 0, SHAPE_PANEL, 0, 0xFF1A7030)]
    target = s.frame(12, 6, 6, 3, SHAPE_RING, 0, 0xFFFFF000)
    arrow_up = s.frame(7, 5, 3, 2, SHAPE_ARROW, UP, 0xFFFFFFFF)
    arrow_right = s.frame(5, 7, 2, 3, SHAPE_ARROW, RIGHT, 0xFFFFFFFF)
    selected = [s.frame(3, 3, 1, 3, SHAPE_BOX, 0, 0xFFFFF000),
                s.frame(3, 3, 1, 3, SHAPE_BOX, 0, 0xFFFFFFFF)]
    marker = s.frame(3, 3, 1, 3, SHAPE_BOX, 0, 0xFFC02020)
    missed = s.frame(12, 12, 6, 6, SHAPE_DISC, 0, 0xFFD02020)
    scored = s.frame(12, 12, 6, 6, SHAPE_DISC, 0, 0xFF20C020)
    aim_down = s.frame(9, 7, 4, 7, SHAPE_ARROW, DOWN, 0xFFFFF000)
    aim_up = s.frame(9, 7, 4, 0, SHAPE_ARROW, UP, 0xFFFFF000)
    header = [s.frame(7, 5, 3, 30, SHAPE_ARROW, DOWN, 0xFFFFF000),
              s.frame(7, 5, 3, 29, SHAPE_ARROW, DOWN, 0xFFFFF000)]
    footer = s.frame(14, 6, 7, 3, SHAPE_RING, 0, 0xFFFFFFFF)
    for k in range(10):
        s.anim(HUD_PANEL + k, [panel[k % 2]], 25, False)
    s.anim(HUD_TARGET, [target], 4)
    s.anim(HUD_ARROW_V, [arrow_up], 4)
    s.anim(HUD_ARROW_H, [arrow_right], 4)
    s.anim(HUD_SELECTED, selected, 2)
    s.anim(HUD_MARKER, [marker], 4)
    s.anim(HUD_PRESS, [missed], 4)
    s.anim(HUD_PRESS_SCORED, [scored], 4)
    s.anim(HUD_AIM_RIGHT, [aim_down], 4)
    s.anim(HUD_AIM_LEFT, [aim_up], 4)
    s.anim(HUD_HEADER, header, 3)
    s.anim(HUD_FOOTER, [footer], 4)
    return s


def sprite_sets():
    return [player_set(), player_set(), ball_set(), goal_set(), corner_set(), hud_set()]


def sprite_section():
    sets = sprite_sets()
    out = struct.pack('>H', len(sets))
    for s in sets:
        rec = s.record()
        out += struct.pack('>H', len(rec)) + rec
    return out


# ---------------------------------------------------------------- objects

(TAG_NONE, TAG_BALL, TAG_REFEREE, TAG_LINESMAN1, TAG_LINESMAN2, TAG_BILLBOARD, TAG_AIM_MARKER,
 TAG_MENU_FIGURE, TAG_HUD_MARKER, TAG_ARROW_SPRITE, TAG_PANEL, TAG_SELECT_MARKER,
 TAG_MARKER, TAG_CONTROL_MARKER, TAG_RECEIVER_MARKER) = range(15)

TYPE_PLAYER, TYPE_BALL, TYPE_GOAL, TYPE_CORNER, TYPE_OFFICIAL, TYPE_HUD = 0, 2, 3, 4, 5, 6

GOAL_X = 135168        # goal lines at x = +-528 px (8.8)
TOUCH_Y = 86016        # touchlines at y = +-336 px (8.8)


def to_screen(x, y, z=0):
    """GameCanvas.toScreen: pitch (8.8) to map pixels (Java >> is an arithmetic shift)."""
    return (1159 + ((((x * 325) >> 8) + ((y * 310) >> 8)) >> 8),
            392 + ((((x * -108) >> 8) + ((y * 103) >> 8) - z) >> 8))


def first_frame(sprite_set, anim_id):
    for (a, ticks, loop, frames) in sprite_set.anims:
        if a == anim_id:
            return frames[0]
    return 0


def obj(sets, type_, layer, tag, sprite, anim=255, x=0, y=0, screen=None, bank=0, flags=0):
    sx, sy = screen if screen is not None else to_screen(x, y)
    frame = first_frame(sets[sprite], anim) if anim != 255 else 0
    return struct.pack('>BBBBBBBBiihh', type_, layer, tag, sprite, bank, flags, anim, frame,
                       x, y, sx, sy)


# Kick-off line-up (pitch pixels, home side attacking right), keeper first.
LINEUP = [(-500, 0), (-380, -200), (-400, -70), (-400, 70), (-380, 200),
          (-230, -210), (-250, -70), (-250, 70), (-230, 210), (-60, -60), (-60, 60)]


def objects():
    sets = sprite_sets()
    recs = []
    recs.append(obj(sets, TYPE_BALL, 1, TAG_BALL, SPRITE_BALL, 0))
    for side in range(2):
        for number, (px, py) in enumerate(LINEUP):
            sign = 1 if side == 0 else -1
            x, y = sign * px * 256, sign * py * 256
            sprite = SPRITE_KEEPER if number == 0 else SPRITE_OUTFIELD
            facing = 3 if side == 0 else 7          # stand facing right / left
            recs.append(obj(sets, TYPE_PLAYER, 0, TAG_NONE, sprite, facing, x, y,
                            flags=0 if side == 0 else 1))
    recs.append(obj(sets, TYPE_GOAL, 1, TAG_NONE, SPRITE_GOAL, 0, GOAL_X, 0))
    recs.append(obj(sets, TYPE_GOAL, 1, TAG_NONE, SPRITE_GOAL, 1, -GOAL_X, 0))
    recs.append(obj(sets, TYPE_CORNER, 1, TAG_BILLBOARD, SPRITE_CORNER, 0, screen=(80, 480)))
    recs.append(obj(sets, TYPE_OFFICIAL, 3, TAG_REFEREE, SPRITE_OUTFIELD, 5, 0, -40 * 256, bank=3))
    recs.append(obj(sets, TYPE_OFFICIAL, 3, TAG_LINESMAN1, SPRITE_OUTFIELD, 5,
                    -GOAL_X // 2, -TOUCH_Y - 10 * 256, bank=3))
    recs.append(obj(sets, TYPE_OFFICIAL, 3, TAG_LINESMAN2, SPRITE_OUTFIELD, 1,
                    GOAL_X // 2, TOUCH_Y + 10 * 256, bank=3))
    recs.append(obj(sets, TYPE_HUD, 3, TAG_AIM_MARKER, SPRITE_HUD, HUD_AIM_RIGHT, screen=(0, 0)))
    recs.append(obj(sets, TYPE_HUD, 3, TAG_MENU_FIGURE, SPRITE_OUTFIELD, 46, screen=(0, 0)))
    recs.append(obj(sets, TYPE_HUD, 3, TAG_HUD_MARKER, SPRITE_HUD, HUD_TARGET, screen=(0, 0)))
    recs.append(obj(sets, TYPE_HUD, 3, TAG_ARROW_SPRITE, SPRITE_HUD, HUD_ARROW_V, screen=(0, 0)))
    recs.append(obj(sets, TYPE_HUD, 3, TAG_PANEL, SPRITE_HUD, HUD_PANEL, screen=(0, 0)))
    recs.append(obj(sets, TYPE_HUD, 3, TAG_SELECT_MARKER, SPRITE_HUD, HUD_SELECTED, screen=(0, 0)))
    recs.append(obj(sets, TYPE_HUD, 3, TAG_MARKER, SPRITE_HUD, HUD_MARKER, screen=(0, 0)))
    recs.append(obj(sets, TYPE_HUD, 3, TAG_CONTROL_MARKER, SPRITE_HUD, HUD_HEADER, screen=(0, 0)))
    recs.append(obj(sets, TYPE_HUD, 3, TAG_RECEIVER_MARKER, SPRITE_HUD, HUD_FOOTER, screen=(0, 0)))
    return recs


def object_section():
    recs = objects()
    return struct.pack('>H', len(recs)) + b''.join(recs)


if __name__ == '__main__':
    print(len(object_section()), 'bytes of objects,', len(sprite_section()), 'bytes of sprites')
