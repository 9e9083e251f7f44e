#!/usr/bin/env python3
"""Generates every data file the game loads, into src/main/resources/.

Run from the project root:

    python3 tools/make_data.py

It needs only the Python 3 standard library and always writes the same bytes. The object and
sprite-set sections of /o.bin come from tools/objects.py (object_section(), sprite_section()).

Files (all multi-byte values big-endian unless said otherwise):

/o.bin      read by GameCanvas.loadData: u16 0 (header entries); the text table (u16 count, count
            x 4 bytes skipped, count x readUTF); the tile map (u16 1, s32 12 + L, u16 0, u16 0,
            u16 mapWidth, u16 mapHeight, u16 16, u16 16, L map bytes: 2 per cell, row-major,
            base tile then overlay tile, 0xFF = no overlay, bits 7/6 = flipX/flipY, bits 0-5 the
            tile); then objects.object_section() after "u16 0" (loadBlocks' skipped entries),
            then objects.sprite_section().
/form.bin   read by loadFormData and Team.setFormation: u8 count, then count x 67 bytes:
              byte 0      reserved (0)
              11 x 6 signed bytes, slot 0 the keeper, slots 1-10 outfield players:
                role         0 GK, 1 DEF, 2 MID, 3 ATT
                defenceRow   position along the pitch when the ball is deep in the own half
                midfieldRow  ... when the ball is at the halfway line
                attackRow    ... when the ball is at the far end
                fieldColumn  position across the pitch, -10..10 (touchlines at +-10.5)
                kickOffRow   position along the pitch at kick-off (<= -1)
              Rows are in 32-pixel units from the halfway line towards the goal the team attacks
              (-16 own goal line, +16 the other goal line). The line-up screens show attackers at
              attackRow - 6 (GameCanvas.paintRoster) and the mini-map shows each player at the
              row of his role (drawMiniMap). The engine names the formation "D-M-A" from the roles.
/db.bin     7083 bytes, read with one read() by loadDatabase, used by loadTeam, loadPlayers,
            parseNameTable and loadTeamStrengths:
              0      49 x s8   team strength 40..99 (cup and league results of other teams)
              49     49 x 16   team records: s16 name offset (into the pool), u8 name length,
                               3 ASCII short name, 3 kit bytes (shirt, shorts, socks: indexes
                               0..15 into Navigator's kit palette), 3 bytes second kit, u8
                               formation index (/form.bin), s16 first player row (1-based,
                               11 t + 1), u8 ratings (bits 4-5 attack, bits 0-1 defence, 0..3)
              833    539 x 4   player records: s16 name offset, u8 name length - 4 (bits 0-2),
                               u8 four 2-bit skills (bits 0-1 pace, 2-3 passing, 4-5 shooting or
                               keeping, 6-7 tackling; 0..3)
              2989   4094      string pool (ASCII, no terminators); offsets are relative to 2989
            Teams 0-31 are clubs, 32-47 the second group, 48 the hidden bonus side; 36 and 37 play
            the training and tutorial matches. Team names are drawn in the large font, so they
            use only letters and spaces, and in the small font, where each has 52 pixels.
/s.bin      read by loadResources, LITTLE-endian: u32 N, N x u32 offsets (chunk i = off[i]..
            off[i+1]), then the chunks. Chunks 0-4 are IMA-ADPCM WAV effects (sound ids 0-4:
            whistle, kick, goal cheer, crowd "ooh", ball hits the woodwork); chunks 5.. are
            Standard MIDI files (ids 5 goal jingle, 6 end of a period, 7 title and menu music,
            8 trophy fanfare, 9 knocked out, 10 menu click). Each chunk is at most 5015 bytes.
            The ADPCM blocks are 256 bytes: s16 first sample, u8 step index, u8 0, then 252 bytes
            of 4-bit codes, HIGH nibble first (GameCanvas.decodeAdpcmBlock), 505 samples each.
Images      palette-RLE files (GameCanvas.loadImage): 4 bytes ignored ("PRLE"), u16 width,
            u16 height, u8 0, u8 index bits b, s32 data length (ignored), u8 palette count P,
            u8 colour count C, P x C ARGB ints, then bytes v = ((run - 1) << b) | index, row-major.
            PNG files are plain RGBA PNGs. Paths are strings 205-223 of the text table.
"""

import math
import os
import random
import struct
import sys
import zlib

TOOLS = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(TOOLS)
OUT = os.path.join(ROOT, 'src', 'main', 'resources')

sys.path.insert(0, TOOLS)
try:
    import objects
except ImportError:
    objects = None


# ------------------------------------------------------------------------------------ fonts

# Glyph shapes, 5 rows each; the row length is the glyph's width in the small font.
GLYPHS = {
    'A': ['.##.', '#..#', '####', '#..#', '#..#'],
    'B': ['###.', '#..#', '###.', '#..#', '###.'],
    'C': ['.###', '#...', '#...', '#...', '.###'],
    'D': ['###.', '#..#', '#..#', '#..#', '###.'],
    'E': ['####', '#...', '###.', '#...', '####'],
    'F': ['####', '#...', '###.', '#...', '#...'],
    'G': ['.###', '#...', '#.##', '#..#', '.###'],
    'H': ['#..#', '#..#', '####', '#..#', '#..#'],
    'I': ['#', '#', '#', '#', '#'],
    'J': ['..#', '..#', '..#', '#.#', '.#.'],
    'K': ['#..#', '#.#.', '##..', '#.#.', '#..#'],
    'L': ['#..', '#..', '#..', '#..', '###'],
    'M': ['#..#', '####', '####', '#..#', '#..#'],
    'N': ['#..#', '##.#', '#.##', '#..#', '#..#'],
    'O': ['.##.', '#..#', '#..#', '#..#', '.##.'],
    'P': ['###.', '#..#', '###.', '#...', '#...'],
    'Q': ['.##.', '#..#', '#..#', '#.#.', '.#.#'],
    'R': ['###.', '#..#', '###.', '#.#.', '#..#'],
    'S': ['.###', '#...', '.##.', '...#', '###.'],
    'T': ['###', '.#.', '.#.', '.#.', '.#.'],
    'U': ['#..#', '#..#', '#..#', '#..#', '.##.'],
    'V': ['#..#', '#..#', '#..#', '.##.', '.##.'],
    'W': ['#..#', '#..#', '####', '####', '#..#'],
    'X': ['#..#', '#..#', '.##.', '#..#', '#..#'],
    'Y': ['#.#', '#.#', '.#.', '.#.', '.#.'],
    'Z': ['####', '...#', '.##.', '#...', '####'],
    '0': ['.##.', '#.##', '#..#', '##.#', '.##.'],
    '1': ['#', '#', '#', '#', '#'],
    '2': ['###.', '...#', '.##.', '#...', '####'],
    '3': ['###.', '...#', '.##.', '...#', '###.'],
    '4': ['#..#', '#..#', '####', '...#', '...#'],
    '5': ['####', '#...', '###.', '...#', '###.'],
    '6': ['.##.', '#...', '###.', '#..#', '.##.'],
    '7': ['####', '...#', '..#.', '.#..', '.#..'],
    '8': ['.##.', '#..#', '.##.', '#..#', '.##.'],
    '9': ['.##.', '#..#', '.###', '...#', '.##.'],
    ':': ['..', '#.', '..', '#.', '..'],
    '.': ['..', '..', '..', '..', '#.'],
    '-': ['...', '...', '###', '...', '...'],
    "'": ['#.', '#.', '..', '..', '..'],
    ',': ['...', '...', '...', '.#.', '#..'],
    '%': ['#..#', '...#', '..#.', '.#..', '#..#'],
    '#': ['.##.', '####', '.##.', '####', '.##.'],
    '?': ['###.', '...#', '.##.', '....', '.#..'],
    '\u00bf': ['..#.', '....', '.##.', '#...', '.###'],
    '/': ['...#', '..#.', '..#.', '.#..', '#...'],
}
# Wider shapes for the large font, which has room for them.
GLYPHS_WIDE = {
    'M': ['#...#', '##.##', '#.#.#', '#...#', '#...#'],
    'W': ['#...#', '#...#', '#.#.#', '##.##', '#...#'],
}

# Glyph order and widths, as GameCanvas.glyphWidths / charIndex / drawFontText define them.
SYMBOLS = ":.-',%#?\u00bf/"
FONT1_ORDER = [chr(c) for c in range(65, 91)] + [chr(c) for c in range(48, 58)] + list(SYMBOLS)
FONT1_WIDTHS = [4, 4, 4, 4, 4, 4, 4, 4, 1, 3, 4, 3, 4, 4, 4, 4, 4, 4, 4, 3, 4, 4, 4, 4, 3, 4,
                4, 1, 4, 4, 4, 4, 4, 4, 4, 4, 2, 2, 3, 2, 3, 4, 4, 4, 4, 4]
FONT0_ORDER = [chr(c) for c in range(65, 91)] + ['.', '-']
FONT0_WIDTHS = [12, 11, 11, 11, 11, 11, 11, 13, 6, 10, 13, 10, 14, 13, 11, 11, 11, 11, 11, 11,
                11, 11, 15, 14, 11, 11, 8, 8]
FONT0_LINE, FONT1_LINE = 12, 5
FONT0_SPACE, FONT1_SPACE = 6, 3


def font0_width(s):
    """Width of s in the large font; only letters, spaces, '.' and '-' may be drawn in it."""
    w = 0
    for ch in s.upper():
        if ch in FONT0_ORDER:
            w += FONT0_WIDTHS[FONT0_ORDER.index(ch)]
        elif ch == ' ':
            w += FONT0_SPACE
        else:
            raise ValueError('%r cannot be drawn in the large font (%r)' % (ch, s))
    return w


def font1_width(s):
    """Width of s in the small font (characters without a glyph advance like a space)."""
    w = 0
    for ch in s.upper():
        if ch in FONT1_ORDER:
            w += FONT1_WIDTHS[FONT1_ORDER.index(ch)] + 1
        else:
            w += FONT1_SPACE
    return w


def check_font1(s):
    for ch in s.upper():
        if ch != ' ' and ch not in FONT1_ORDER:
            raise ValueError('%r has no glyph in the small font (%r)' % (ch, s))


for _i, _ch in enumerate(FONT1_ORDER):
    assert all(len(r) == FONT1_WIDTHS[_i] for r in GLYPHS[_ch]), _ch


# ------------------------------------------------------------------------------------ texts

# Large-font limits: titles are centred on the 176-pixel screen; event banners are centred on
# x 65 left of the picture at x 128; string 121 starts at x 50.
TITLE, BANNER = 170, 126

TEXTS = {}
F0 = {}          # index -> width limit in the large font
F1 = {}          # index -> width limit per line in the small font (None: no limit)
SYS = set()      # drawn with the phone's system font


def text(i, s, f0=None, f1=170, sys_font=False):
    assert i not in TEXTS, i
    TEXTS[i] = s
    if f0:
        F0[i] = f0
    if sys_font:
        SYS.add(i)
    elif f1 is not False:
        F1[i] = f1


def unused(i):
    text(i, 'unused', f1=None)


# Titles and soft keys
text(0, 'Main menu', f0=TITLE, f1=80)            # main-menu title; pre-match row; left soft key
text(1, 'Match settings', f0=TITLE)
text(2, 'Select team', f0=TITLE)
text(3, 'Kits', f0=TITLE)
unused(4)
text(5, 'Manager', f0=TITLE, f1=60)              # name-entry title; "Manager: name" prefix
text(6, 'Cup', f0=TITLE)
text(7, 'League', f0=TITLE)
text(8, 'Match stats', f0=TITLE)
text(9, 'Best player', f0=TITLE)
text(10, 'Results', f0=TITLE)
text(11, 'Team sheet', f0=TITLE)
text(12, 'Pre-match', f0=TITLE)
text(13, 'Squad', f0=TITLE)
text(14, 'OK', f1=60)                            # right soft key of the sound question
for _i in range(15, 19):
    unused(_i)
# Main menu (21 and 22 are also the titles of the cup and league type screen)
text(19, 'Quick match', f1=150)
text(20, 'Friendly', f1=150)
text(21, 'Cup', f0=TITLE, f1=150)
text(22, 'League', f0=TITLE, f1=150)
text(23, 'Training', f1=150)
text(24, 'Hall of fame', f0=TITLE, f1=150)
text(25, 'Options', f0=TITLE, f1=150)
text(26, 'About', f0=TITLE, f1=150)
text(27, 'Exit', f1=150)
# Options rows
text(28, 'Sound', f1=75)
text(29, 'How to play', f0=TITLE, f1=75)
text(30, 'Tutorial', f1=150)
# Match settings rows and the skill values
text(31, 'Length', f1=75)
text(32, 'Skill', f1=75)
text(33, 'Extra time', f1=75)
for _i in range(34, 38):
    unused(_i)
text(38, 'Easy', f1=48)
text(39, 'Normal', f1=48)
text(40, 'Hard', f1=48)
unused(41)
unused(42)
# Competition names (cup then league, for the three competition types)
text(43, 'Club Cup', f1=150)
text(44, 'Second Cup', f1=150)
text(45, 'Open Cup', f1=150)
text(46, 'Club League', f1=150)
text(47, 'Second League', f1=150)
text(48, 'Open League', f1=150)
unused(49)
unused(50)
# Player skills (squad panel, 22 pixels before the bar); 53/54 are also the team ratings
text(51, 'Pace', f1=22)
text(52, 'Pass', f1=22)
text(53, 'Att', f1=22)
text(54, 'Def', f1=22)
text(55, 'Save', f1=22)                          # the keeper's third skill
text(56, 'Home kit', f1=54)
text(57, 'Away kit', f1=54)
# Tactics presets (59 and 61 also label the defence and attack sliders)
text(58, 'Full defence', f1=74)
text(59, 'Defence', f1=50)
text(60, 'Balanced', f1=74)
text(61, 'Attack', f1=50)
text(62, 'Full attack', f1=74)
unused(63)
# Pre-match menu
text(64, 'Play match', f1=110)
text(65, 'Squad', f1=110)
text(66, 'Tactics', f0=TITLE, f1=110)
text(67, 'Watch match', f1=110)                 # the computer plays the competition match
# Pause menu (70 and 71 are also the titles of their confirm screens)
text(68, 'Continue', f1=110)
text(69, 'Options', f1=110)
text(70, 'Quit match', f0=TITLE, f1=110)
text(71, 'Exit game', f0=TITLE, f1=110)
text(72, 'Squad', f1=110)
text(73, 'Tactics', f1=70)
# Competition start
text(74, 'New', f1=110)
text(75, 'Continue', f0=TITLE, f1=110)
# Table column heads: position, points, won, drawn, lost, goal difference
text(76, 'Pos', f1=19)
text(77, 'Pts', f1=19)
text(78, 'W', f1=19)
text(79, 'D', f1=19)
text(80, 'L', f1=19)
text(81, 'GD', f1=19)
# Best player question and answers
text(82, 'Who was the best', f1=118)
text(83, 'player of your team', f1=118)
text(84, 'in this match?', f1=118)
text(85, 'was the best player.', f1=156)
text(86, 'You picked another', f1=156)
text(87, 'player. Keep an eye', f1=156)
text(88, 'on your squad.', f1=156)
text(89, 'You picked the same', f1=156)
text(90, 'player. Well spotted,', f1=156)
text(91, 'manager.', f1=156)
unused(92)
text(93, 'Group', f1=130)                        # "Group A", "Groups"
text(94, 'Last sixteen', f1=130)
text(95, 'Quarter-finals', f1=130)
text(96, 'Semi-finals', f1=130)
text(97, 'Final', f1=130)
# Periods on the scoreboard, and the prefix shown at the whistle
text(98, '1st half', f1=100)
text(99, '2nd half', f1=100)
text(100, 'Extra time 1', f1=100)
text(101, 'Extra time 2', f1=100)
text(102, 'End of', f1=60)
# Restart banners (events 4, 5, 3, 8, 6, 7) and their statistics
text(103, 'Goal kick', f0=BANNER, f1=80)
text(104, 'Corner', f0=BANNER, f1=80)
text(105, 'Free kicks', f1=80)
text(106, 'Throw in', f0=BANNER, f1=80)
text(107, 'Penalty', f0=BANNER, f1=100)
text(108, 'Free kick', f0=BANNER, f1=80)
text(109, 'Offside', f0=BANNER, f1=80)
text(110, 'Formation', f1=45)
# The streaker chase (states 14 to 16)
text(111, 'Caught', f1=150)
text(112, 'Home steward caught him', f1=150)
text(113, 'Away steward caught him', f1=150)
text(114, 'Everybody caught him', f1=150)
text(115, 'Too late', f1=150)
text(116, 'Home team wins the chase', f1=150)
text(117, 'Away team wins the chase', f1=150)
text(118, 'Time left', f1=80)
text(119, 'Home catches', f1=80)
text(120, 'Away catches', f1=80)
text(121, 'Warning', f0=BANNER)
text(122, 'A fan is running', f1=150)
text(123, 'onto the pitch.', f1=150)
text(124, 'The stewards lead', f1=150)
text(125, 'the fan away.', f1=150)
# Soft keys and captions
text(126, 'Select', f1=80)                       # right soft key
text(127, 'Back', f1=80)                         # left soft key
text(128, 'Skip', f1=80)                         # caption of replay, roster and tutorial
# Positions: 129 + role
text(129, 'GK', f1=15)
text(130, 'DF', f1=15)
text(131, 'MF', f1=15)
text(132, 'FW', f1=15)
unused(133)
unused(134)
text(135, 'Yes', f1=76)
text(136, 'No', f1=76)
text(137, 'Your team is out of the cup.', sys_font=True)
text(138, 'Next match', f1=150)                  # loading screen heading
text(139, 'Match menu', f0=TITLE)                # pause menu and replay title
text(140, 'On', f1=48)
text(141, 'Off', f1=48)
# Competition types (the team groups a cup or league draws from)
text(142, 'Clubs', f1=110)
text(143, 'Second group', f1=110)
text(144, 'Open', f1=110)
text(145, 'Do you want to play^with sound?', f1=150)
text(146, 'No entries yet.^Win a cup or a league^to get your name here.', f1=160)
unused(147)
text(148, 'Start a new cup.', f1=166)
text(149, 'No cup has been saved.', f1=166)
text(150, 'Start a new league.', f1=166)
text(151, 'No league has been saved.', f1=166)
text(152, 'It replaces the saved one.', f1=166)
text(153, 'Entry', f1=100)                       # hall of fame footer, "Entry   1 / 3"
text(154, 'Round', f1=60)                        # "Round:  2 of 7"
# Match statistics (rows 0-7 of the statistics screen)
text(155, 'Shots', f1=100)
text(156, 'on target', f1=100)
text(157, 'Corners', f1=100)
text(158, 'Free kicks', f1=100)
text(159, 'Offsides', f1=100)
text(160, 'Fouls', f1=100)
text(161, 'Possession', f1=100)
text(162, 'Passes', f1=100)
text(163, 'won', f1=40)
text(164, 'drawn', f1=40)
text(165, 'lost', f1=40)
unused(166)
unused(167)
# Scrolling hints under the title
text(168, 'Type your name with the keypad: press a key again for the next letter', f1=None)
text(169, 'Press 5 or Select to go on', f1=150)  # also the tutorial caption
text(170, 'Up and down choose, 5 or Select confirms', f1=None)
text(171, 'Cup group stage: the top two of each group go through', f1=None)
text(172, 'Left and right change the value', f1=None)
text(173, 'Press Select to keep this name', f1=None)
text(174, 'The text scrolls by itself, Back returns', f1=None)
text(175, 'Choose a team with the arrow keys and press 5', f1=None)
text(176, 'Left and right change the kits', f1=None)
text(177, 'Left and right turn the pages', f1=None)
text(178, 'On to the knockout rounds!', sys_font=True)
for _i in range(179, 183):
    unused(_i)
text(183, 'Thanks for playing!', sys_font=True)
# About text: line 2 gets the MIDlet version appended, the SAMPLESOFT 2005 line a copyright sign;
# '-' lines are drawn in yellow
text(184, '-About^Version ^A football game for^phones with a 176x220^screen.^^'
          '-Controls^See How to play in^the Options menu.^^'
          '-Made with^Java ME, MIDP 2.0^^SAMPLESOFT 2005^^-Thanks for playing!', sys_font=True)
text(185, 'Loading', f1=110)
# Loading tips (192-194 are shown before the first finished match)
text(186, 'Pass often: a moving ball^is hard to win back.', f1=140)
text(187, 'Shots from close range^are the hardest to save.', f1=140)
text(188, 'Corners are a good chance^to score.', f1=140)
text(189, 'Watch the bar when you^shoot: it aims the ball.', f1=140)
text(190, 'Change the tactics from^the pause menu.', f1=140)
text(191, 'The computer plays your^match if you choose^Watch match.', f1=140)
text(192, 'Tap 5 to pass to a team^mate.', f1=140)
text(193, 'Near the goal, hold 5 and^release it to shoot.', f1=140)
text(194, 'Press 5 or # to tackle or^to switch player.', f1=140)
text(195, 'Win a cup or a league to^enter the hall of fame.', f1=140)
text(196, 'A quick match picks two^teams for you.', f1=140)
text(197, 'Press 5 to start', f1=170)
text(198, 'Arrow keys or 2 4 6 8: run;^1 3 7 9 run diagonally.^^With the ball:^'
          'tap 5 to pass; hold 5^longer for a long ball,^or near the goal to shoot.^'
          'The moving marker aims^the shot. 0: cross or chip.^^'
          'Without the ball:^5 or # tackles or^switches player.^^'
          'Right soft key: pause.', sys_font=True)
# Tutorial steps
text(199, 'Arrow keys run. Watch your^forwards, then press 5.', f1=170)
text(200, 'Running with the ball:^the arrow keys steer.', f1=170)
text(201, 'A pass: tap 5 and the ball^goes to a team mate.', f1=170)
text(202, 'Near goal: hold 5 for power,^release it to shoot.', f1=170)
text(203, "The bar's marker aims the^shot. 5 or # tackles.", f1=170)
text(204, 'Now you know the keys.^Skip ends the tutorial.', f1=170)

# Image paths
PATH = {
    205: '/tiles_overlay.png',    # overlay tile sheet (PNG)
    206: '/tiles_top.rle',        # base tile sheet, rows 0-79
    207: '/tiles_bottom.rle',     # base tile sheet, rows 80-159
    208: '/spare1.png',           # not used by the game
    209: '/popup_ball.rle',       # picture beside the restart banners
    210: '/banners.rle',          # "VS" art and the goal banner
    211: '/badges.rle',           # team badges
    212: '/font_large.rle',       # large font (two palettes: menus, match)
    213: '/font_small.rle',       # small font (two palettes: normal, highlighted)
    214: '/bars.rle',             # bar frames, fills, dots and markers
    215: '/streak.rle',           # header stripe, tiled down the screen
    216: '/digits.rle',           # large digits
    217: '/portrait_coach.rle',   # portrait (drawPlayerIcon op 1)
    218: '/portrait_player.rle',  # portrait (drawPlayerIcon op 0)
    219: '/board.rle',            # scoreboard background
    220: '/spare2.png',           # not used by the game
    221: '/press_key.png',        # full-screen "press 5" background
    222: '/menu_banner.png',      # menu backdrop banner
    223: '/menu_rows.png',        # main-menu row art
}
for _i, _p in PATH.items():
    text(_i, _p, f1=False)

TEXT_COUNT = 224


def check_texts():
    for i in range(TEXT_COUNT):
        assert i in TEXTS, 'text %d missing' % i
    for i, s in TEXTS.items():
        s.encode('ascii')
        if i in F0:
            w = font0_width(s)
            assert w <= F0[i], 'text %d %r is %d px wide in the large font' % (i, s, w)
        if i in F1:
            for line in s.split('^'):
                check_font1(line)
            if F1[i] is not None:
                for line in s.split('^'):
                    w = font1_width(line)
                    assert w <= F1[i], 'text %d line %r is %d px wide' % (i, line, w)
        if i in SYS:
            for line in s.split('^'):
                assert len(line) <= 30, 'text %d line %r is too long' % (i, line)
    for i in range(205, 224):
        assert TEXTS[i].startswith('/')


def texts_section():
    data = [struct.pack('>H', len(TEXTS[i].encode('ascii'))) + TEXTS[i].encode('ascii')
            for i in range(TEXT_COUNT)]
    out = struct.pack('>H', TEXT_COUNT)
    pos = 0
    for d in data:
        out += struct.pack('>i', pos)
        pos += len(d)
    return out + b''.join(data)


# ------------------------------------------------------------------------------------ pictures

def argb(rgb, a=255):
    return (a << 24) | (rgb & 0xFFFFFF)


class Picture:
    """A w x h grid of ARGB ints (0 = transparent)."""

    def __init__(self, w, h, fill=0):
        self.w, self.h = w, h
        self.p = [[fill] * w for _ in range(h)]

    def put(self, x, y, c):
        if 0 <= x < self.w and 0 <= y < self.h:
            self.p[y][x] = c

    def rect(self, x, y, w, h, c):
        for yy in range(max(0, y), min(self.h, y + h)):
            for xx in range(max(0, x), min(self.w, x + w)):
                self.p[yy][xx] = c

    def outline(self, x, y, w, h, c):
        self.rect(x, y, w, 1, c)
        self.rect(x, y + h - 1, w, 1, c)
        self.rect(x, y, 1, h, c)
        self.rect(x + w - 1, y, 1, h, c)

    def disc(self, cx, cy, rx, ry, c):
        for yy in range(self.h):
            for xx in range(self.w):
                dx = (xx + 0.5 - cx) / rx
                dy = (yy + 0.5 - cy) / ry
                if dx * dx + dy * dy <= 1.0:
                    self.p[yy][xx] = c

    def line(self, x0, y0, x1, y1, c, r=0.6):
        """Pixels whose centre lies within r of the segment (x0,y0)-(x1,y1)."""
        lo_x, hi_x = int(min(x0, x1) - r - 1), int(max(x0, x1) + r + 1)
        lo_y, hi_y = int(min(y0, y1) - r - 1), int(max(y0, y1) + r + 1)
        for yy in range(max(0, lo_y), min(self.h, hi_y + 1)):
            for xx in range(max(0, lo_x), min(self.w, hi_x + 1)):
                if seg_dist(xx + 0.5, yy + 0.5, x0, y0, x1, y1) <= r:
                    self.p[yy][xx] = c

    def glyph(self, x, y, rows, c, scale=1, shadow=None):
        for sh, col in ((1, shadow), (0, c)):
            if col is None:
                continue
            for j, row in enumerate(rows):
                for i, ch in enumerate(row):
                    if ch == '#':
                        self.rect(x + i * scale + sh, y + j * scale + sh, scale, scale, col)

    def text(self, x, y, s, c, scale=1, shadow=None, wide=False):
        """Draws s with the glyph shapes; returns the x after it."""
        for ch in s.upper():
            if ch == ' ':
                x += 3 * scale
                continue
            rows = GLYPHS_WIDE[ch] if wide and ch in GLYPHS_WIDE else GLYPHS[ch]
            self.glyph(x, y, rows, c, scale, shadow)
            x += (len(rows[0]) + 1) * scale
        return x

    def text_width(self, s, scale=1, wide=False):
        w = 0
        for ch in s.upper():
            if ch == ' ':
                w += 3 * scale
            else:
                rows = GLYPHS_WIDE[ch] if wide and ch in GLYPHS_WIDE else GLYPHS[ch]
                w += (len(rows[0]) + 1) * scale
        return w - scale

    def blit(self, src, x, y):
        for j in range(src.h):
            for i in range(src.w):
                if src.p[j][i] >> 24:
                    self.put(x + i, y + j, src.p[j][i])


def seg_dist(px, py, x0, y0, x1, y1):
    dx, dy = x1 - x0, y1 - y0
    ll = dx * dx + dy * dy
    t = 0.0 if ll == 0 else max(0.0, min(1.0, ((px - x0) * dx + (py - y0) * dy) / ll))
    qx, qy = x0 + t * dx - px, y0 + t * dy - py
    return math.sqrt(qx * qx + qy * qy)


def rle(w, h, index_rows, palettes):
    """Palette-RLE bytes as GameCanvas.loadImage decodes them."""
    colours = len(palettes[0])
    assert 1 <= colours <= 255 and all(len(p) == colours for p in palettes)
    assert len(index_rows) == h and all(len(r) == w for r in index_rows)
    bits = max(1, (colours - 1).bit_length())
    longest = (255 >> bits) + 1
    flat = [v for row in index_rows for v in row]
    assert all(0 <= v < colours for v in flat)
    data = bytearray()
    i = 0
    while i < len(flat):
        n = 1
        while i + n < len(flat) and flat[i + n] == flat[i] and n < longest:
            n += 1
        data.append(((n - 1) << bits) | flat[i])
        i += n
    head = b'PRLE' + struct.pack('>HHBBiBB', w, h, 0, bits, len(data), len(palettes), colours)
    pal = b''.join(struct.pack('>I', (0 if (c >> 24) == 0 else c) & 0xFFFFFFFF)
                   for p in palettes for c in p)
    return head + pal + bytes(data)


def rle_picture(pic):
    """A one-palette RLE file of a Picture (its colours become the palette)."""
    colours = []
    rows = []
    for row in pic.p:
        out = []
        for c in row:
            if c >> 24 == 0:
                c = 0
            if c not in colours:
                colours.append(c)
            out.append(colours.index(c))
        rows.append(out)
    return rle(pic.w, pic.h, rows, [colours])


def png(pic):
    """An RGBA PNG of a Picture."""
    raw = bytearray()
    for row in pic.p:
        raw.append(0)
        for c in row:
            raw += bytes(((c >> 16) & 255, (c >> 8) & 255, c & 255, (c >> 24) & 255))

    def chunk(kind, data):
        return (struct.pack('>I', len(data)) + kind + data
                + struct.pack('>I', zlib.crc32(kind + data) & 0xFFFFFFFF))

    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', pic.w, pic.h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(bytes(raw), 9))
            + chunk(b'IEND', b''))


WHITE = argb(0xFFFFFF)
BLACK = argb(0x000000)
SHADOW = argb(0x202020)
YELLOW = argb(0xFFD800)

# Navigator's kit palette (12-bit colours); the kit bytes of /db.bin index it.
KIT_PALETTE = [0xFFF, 0x111, 0xD00, 0x800, 0x22D, 0x117, 0x8CF, 0x0A2,
               0x052, 0xFE0, 0xF80, 0x729, 0x813, 0x999, 0x742, 0xF9B]


def kit_argb(i):
    c = KIT_PALETTE[i]
    return argb(((c >> 8 & 15) * 17) << 16 | ((c >> 4 & 15) * 17) << 8 | (c & 15) * 17)


def font_large():
    """212: glyph g in rows 12g..12g+11, left-aligned; palette 0 menus, palette 1 match."""
    h = len(FONT0_ORDER) * FONT0_LINE
    rows = [[0] * 15 for _ in range(h)]
    for g, ch in enumerate(FONT0_ORDER):
        shape = GLYPHS_WIDE.get(ch, GLYPHS[ch])
        gw = len(shape[0]) * 2
        x0 = max(0, (FONT0_WIDTHS[g] - gw - 1) // 2)
        for sh, colour in ((1, 2), (0, 1)):
            for j, row in enumerate(shape):
                for i, c in enumerate(row):
                    if c == '#':
                        for dy in range(2):
                            for dx in range(2):
                                x = x0 + i * 2 + dx + sh
                                y = g * FONT0_LINE + j * 2 + dy + sh
                                assert x < FONT0_WIDTHS[g]
                                rows[y][x] = colour
    return rle(15, h, rows, [[0, WHITE, SHADOW], [0, argb(0xFFF0A0), SHADOW]])


def font_small():
    """213: glyph g in rows 5g..5g+4; palette 0 white, palette 1 highlighted."""
    h = len(FONT1_ORDER) * FONT1_LINE
    rows = [[0] * 4 for _ in range(h)]
    for g, ch in enumerate(FONT1_ORDER):
        for j, row in enumerate(GLYPHS[ch]):
            for i, c in enumerate(row):
                if c == '#':
                    rows[g * FONT1_LINE + j][i] = 1
    return rle(4, h, rows, [[0, WHITE], [0, YELLOW]])


def digits():
    """216: 9 x 120, digit d in rows 12d..12d+11."""
    pic = Picture(9, 120)
    for d in range(10):
        shape = GLYPHS[str(d)]
        gw = len(shape[0]) * 2
        pic.glyph((8 - gw) // 2, d * 12 + 1, shape, WHITE, 2, SHADOW)
    return rle_picture(pic)


def badges(teams):
    """211: 13 x 490; row (id + 1) * 10 holds team id's badge, row 0 the badge of no team."""
    pic = Picture(13, 490)
    pic.rect(0, 0, 13, 10, argb(0x606060))
    pic.outline(0, 0, 13, 10, argb(0x303030))
    for t in range(48):
        y = (t + 1) * 10
        kit = teams[t]['kit1']
        shirt, second = kit_argb(kit[0]), kit_argb(kit[1])
        if kit[1] == kit[0]:
            second = kit_argb(kit[2])
        pic.rect(0, y, 13, 10, shirt)
        pic.rect(7, y, 6, 10, second)
        pic.rect(4, y + 3, 5, 4, second if t % 2 else shirt)
        pic.outline(0, y, 13, 10, argb(0x202020))
    return rle_picture(pic)


def bars():
    """214: 72 x 58; the regions the HUD code clips out of it."""
    pic = Picture(72, 58)
    panel = argb(0x20303A)
    pic.rect(0, 0, 70, 23, panel)               # timer-bar frame (0-69, 0-22)
    pic.outline(0, 0, 70, 23, argb(0x7F7F7F))
    pic.outline(1, 1, 47, 8, WHITE)             # energy frame (1-46, 1-8), open inside
    pic.rect(2, 2, 45, 6, 0)                    # the fill shows through (2-46, 2-7)
    for x in range(45):                         # strip B (0-44, 23-28): blue to cyan
        pic.rect(x, 23, 1, 5, argb(0x2050C0 + (x * 3 << 8)))
    for x in range(45):                         # strip A (0-44, 28-33): green to yellow
        pic.rect(x, 28, 1, 6, argb(0x30C030 + (x * 4 << 16)))
    pic.rect(46, 23, 15, 6, argb(0xC0C0C0))     # end of the energy bar (46-60, 23-28)
    pic.outline(46, 23, 15, 6, argb(0x606060))
    pic.rect(46, 29, 13, 6, argb(0xD04040))     # end of the power bar (46-58, 29-34)
    pic.rect(61, 23, 7, 7, 0)                   # power-bar marker (61-67, 23-29)
    pic.line(64.5, 23.5, 64.5, 29.5, WHITE, 0.5)
    pic.rect(62, 23, 5, 1, WHITE)
    pic.rect(60, 30, 5, 5, 0)                   # highlighted formation dot (60-64, 30-34)
    pic.disc(62.5, 32.5, 2.6, 2.6, YELLOW)
    pic.rect(65, 30, 5, 5, 0)                   # formation dot (65-69, 30-34)
    pic.disc(67.5, 32.5, 2.6, 2.6, WHITE)
    return rle_picture(pic)


def streak():
    """215: 176 x 12, tiled down the header screens over the banner; a faint line."""
    pic = Picture(176, 12)
    pic.rect(0, 11, 176, 1, argb(0x000000, 0x40))
    return rle_picture(pic)


def portrait(shirt, face=0xF0C090):
    """217/218: 39 x 44 head-and-shoulders portrait."""
    pic = Picture(39, 44, argb(0x203040))
    pic.outline(0, 0, 39, 44, argb(0x506070))
    pic.disc(19.5, 43.0, 16, 12, argb(shirt))
    pic.disc(19.5, 18.0, 8.5, 10, argb(face))
    pic.rect(11, 7, 17, 5, argb(0x503010))
    return rle_picture(pic)


def board():
    """219: 61 x 10 scoreboard background."""
    pic = Picture(61, 10, argb(0x101838))
    pic.outline(0, 0, 61, 10, argb(0x404C80))
    return rle_picture(pic)


def popup_ball():
    """209: 38 x 42 ball picture beside the restart banners."""
    pic = Picture(38, 42)
    pic.disc(19, 24, 15, 15, argb(0x101010))
    pic.disc(19, 24, 14, 14, WHITE)
    for (x, y) in ((19, 24), (10, 17), (28, 17), (12, 33), (26, 33), (19, 11)):
        pic.disc(x, y, 3.2, 3.2, argb(0x202020))
    return rle_picture(pic)


def banners():
    """210: 137 x 18: "VS" at (0-35, 0-14), the goal banner at (36-127, 0-17)."""
    pic = Picture(137, 18)
    pic.rect(0, 0, 36, 15, argb(0x000000))
    w = pic.text_width('VS', 2)
    pic.text((36 - w) // 2, 2, 'VS', YELLOW, 2, argb(0x804000))
    pic.rect(36, 0, 92, 18, argb(0xC01818))
    pic.outline(36, 0, 92, 18, YELLOW)
    w = pic.text_width('GOAL', 2, True)
    pic.text(36 + (92 - w) // 2, 4, 'GOAL', WHITE, 2, argb(0x500000), True)
    return rle_picture(pic)


def press_key_background():
    """221: 176 x 220 backdrop behind the blinking "press 5" line."""
    pic = Picture(176, 220)
    for y in range(220):
        pic.rect(0, y, 176, 1, argb(0x2E8B3A if (y // 20) % 2 else 0x35A043))
    line = argb(0xF0F0F0)
    pic.rect(0, 109, 176, 2, line)
    for r in (40.0, 38.5):
        for k in range(360):
            a = math.radians(k)
            pic.put(int(88 + r * math.cos(a)), int(110 + r * 0.55 * math.sin(a)), line)
    pic.disc(88, 110, 3, 2, line)
    pic.rect(0, 185, 176, 25, argb(0x000000, 0x90))
    return png(pic)


def menu_banner():
    """222: 176 x 112 banner drawn at y 27 and, flipped, at y 139 on the menu screens."""
    pic = Picture(176, 112)
    for y in range(112):
        pic.rect(0, y, 176, 1, argb(0x1F6F44 if (y // 14) % 2 else 0x24804F))
    for x in range(0, 176, 44):
        pic.rect(x, 0, 1, 112, argb(0xFFFFFF, 0x30))
    return png(pic)


def menu_rows():
    """223: 176 x 36: rows 0-19 selected row, 20-33 normal row, 35 divider."""
    pic = Picture(176, 36)
    for y in range(20):
        pic.rect(0, y, 176, 1, argb(0xEE8F00 - (y * 0x030200)))
    pic.rect(0, 20, 176, 14, argb(0x1E3A2C))
    pic.rect(0, 20, 176, 1, argb(0x2C5440))
    pic.rect(0, 35, 176, 1, argb(0x000000))
    return png(pic)


def logo():
    """/logo.png: shown centred at the top of y 80 while loading; no text."""
    pic = Picture(120, 60)
    pic.rect(0, 0, 120, 60, argb(0x1F6F44))
    pic.outline(0, 0, 120, 60, WHITE)
    pic.rect(59, 0, 2, 60, WHITE)
    for k in range(720):
        a = math.radians(k / 2.0)
        pic.put(int(60 + 18 * math.cos(a)), int(30 + 18 * math.sin(a)), WHITE)
    pic.disc(60, 30, 11, 11, argb(0x101010))
    pic.disc(60, 30, 10, 10, WHITE)
    for (x, y) in ((60, 30), (54, 25), (66, 25), (56, 37), (64, 37)):
        pic.disc(x, y, 2.3, 2.3, argb(0x202020))
    return png(pic)


def goal_frames(frames):
    """/goal_new.png: the two goal frames that objects.goal_set() cuts out of it.

    frames = [(x, y, w, h, anchorX, anchorY), ...] for the goal at the right end (net towards
    the upper right) and the one at the left end. The anchor is the middle of the goal line on
    the ground. The goal is GOAL_HALF_WIDTH x GOAL_HEIGHT x GOAL_DEPTH pitch pixels when the
    frames are large enough (146 x 81 with the anchor at (73, 55)), else scaled down to fit.
    """
    width = max(f[0] + f[2] for f in frames)
    height = max(f[1] + f[3] for f in frames)
    pic = Picture(width, height)
    ex = (325 / 256.0, -108 / 256.0)      # screen step of one pitch pixel along the pitch
    ey = (310 / 256.0, 103 / 256.0)       # ... across the pitch
    for k, (fx, fy, fw, fh, ax, ay) in enumerate(frames):
        sign = 1 if k == 0 else -1          # net behind the line: +x for the right goal
        scale = 1.0
        while scale > 0.1:
            half, depth, tall = GOAL_HALF_WIDTH * scale, GOAL_DEPTH * scale, GOAL_HEIGHT * scale
            pts = []
            for y in (-half, half):
                for x in (0.0, sign * depth):
                    for z in (0.0, tall):
                        pts.append((ax + x * ex[0] + y * ey[0], ay + x * ex[1] + y * ey[1] - z))
            if all(0.5 <= px <= fw - 1.5 and 0.5 <= py <= fh - 1.5 for px, py in pts):
                break
            scale -= 0.02

        def at(x, y, z):
            return (fx + ax + x * ex[0] + y * ey[0], fy + ay + x * ex[1] + y * ey[1] - z)

        def posts():
            for y in (-half, half):
                pic.line(*at(0, y, 0), *at(0, y, tall), WHITE, 0.9)
            pic.line(*at(0, -half, tall), *at(0, half, tall), WHITE, 0.9)

        if sign < 0:                        # the net of the left goal is nearer the viewer
            posts()
        net = argb(0xD0D0D0, 0xA0)
        back = sign * depth
        for i in range(9):                  # net: back and roof
            y = -half + 2 * half * i / 8.0
            pic.line(*at(back, y, 0), *at(back, y, tall), net, 0.45)
            pic.line(*at(0, y, tall), *at(back, y, tall), net, 0.45)
        for i in range(5):
            z = tall * i / 4.0
            pic.line(*at(back, -half, z), *at(back, half, z), net, 0.45)
            for y in (-half, half):
                pic.line(*at(0, y, z), *at(back, y, z), net, 0.45)
        if sign > 0:
            posts()
        goal_frames.half_width = min(goal_frames.half_width, half)
    return png(pic)


# Goal size in pitch pixels, as the ball physics uses it (8.8 values 9728, 7680, 5120): posts
# at y = +-GOAL_HALF_WIDTH on the goal lines, crossbar at GOAL_HEIGHT, net GOAL_DEPTH deep.
GOAL_HALF_WIDTH, GOAL_HEIGHT, GOAL_DEPTH = 38, 30, 20
goal_frames.half_width = GOAL_HALF_WIDTH


def corner_flags(frames):
    """/smoke.png: the corner-flag frames objects.corner_set() cuts out of it."""
    width = max(f[0] + f[2] for f in frames)
    height = max(f[1] + f[3] for f in frames)
    pic = Picture(width, height)
    for k, (fx, fy, fw, fh, ax, ay) in enumerate(frames):
        top = fy + 1
        pic.rect(fx + ax, top, 1, ay, argb(0xE0E0E0))
        wave = [0, 1, 0, -1][k % 4]
        for j in range(5):
            pic.rect(fx + ax + 1, top + j + (wave if j % 2 else 0), 6 - j // 2, 1, argb(0xE02020))
    return png(pic)


def spare():
    pic = Picture(16, 16, argb(0x808080))
    return png(pic)


# ------------------------------------------------------------------------------------ pitch map

MAP_W, MAP_H = 150, 56      # tiles of 16 pixels: 2400 x 896 map pixels
TILE = 16
GRID = 4                    # line corners snap to this grid on the tile edges

# Pitch markings in pitch pixels (1 pixel = 256 in 8.8): goal lines x = +-528 (135168),
# touchlines y = +-336 (86016), as GameCanvas.toScreen projects them.
HALF_L, HALF_W = 528, 336
BOX_D, BOX_W = 165, 201.5   # penalty area depth and half width (the engine's BOX_X, BOX_Y)
AREA_D, AREA_W = 55, 91.5   # goal area
CIRCLE = 91.5               # centre circle radius
SPOT = 406                  # penalty spot (Match.PENALTY_SPOT 103936 / 256)


def project(x, y):
    """GameCanvas.toScreen without its rounding: pitch pixels to map pixels."""
    return 1159 + (x * 325 + y * 310) / 256.0, 392 + (-x * 108 + y * 103) / 256.0


def pitch_lines():
    """(across, along): segments of constant x (base tiles) and of constant y or circle (overlay)."""
    across = [((-HALF_L, -HALF_W), (-HALF_L, HALF_W)), ((HALF_L, -HALF_W), (HALF_L, HALF_W)),
              ((0, -HALF_W), (0, HALF_W))]
    along = [((-HALF_L, -HALF_W), (HALF_L, -HALF_W)), ((-HALF_L, HALF_W), (HALF_L, HALF_W))]
    for s in (-1, 1):
        for depth, half in ((BOX_D, BOX_W), (AREA_D, AREA_W)):
            front = s * (HALF_L - depth)
            across.append(((front, -half), (front, half)))
            along.append(((s * HALF_L, -half), (front, -half)))
            along.append(((s * HALF_L, half), (front, half)))
    n = 48
    for i in range(n):
        a0, a1 = 2 * math.pi * i / n, 2 * math.pi * (i + 1) / n
        along.append(((CIRCLE * math.cos(a0), CIRCLE * math.sin(a0)),
                      (CIRCLE * math.cos(a1), CIRCLE * math.sin(a1))))
    return across, along


def snap(v):
    return int(round(v / GRID)) * GRID


def cell_pieces(segments):
    """{(col, row): set of ((x0, y0), (x1, y1))}: each segment cut at tile edges, in tile pixels.

    The points where a line crosses a tile edge snap to a 4-pixel grid, so both tiles of an edge
    agree and the line stays joined while the number of distinct tiles stays small.
    """
    cells = {}
    for (a, b) in segments:
        p0, p1 = project(*a), project(*b)
        dx, dy = p1[0] - p0[0], p1[1] - p0[1]
        cuts = [0.0, 1.0]
        for k in range(0, MAP_W * TILE + 1, TILE):
            if dx and 0 < (k - p0[0]) / dx < 1:
                cuts.append((k - p0[0]) / dx)
        for k in range(0, MAP_H * TILE + 1, TILE):
            if dy and 0 < (k - p0[1]) / dy < 1:
                cuts.append((k - p0[1]) / dy)
        cuts.sort()
        for t0, t1 in zip(cuts, cuts[1:]):
            if t1 - t0 < 1e-9:
                continue
            tm = (t0 + t1) / 2
            col, row = int((p0[0] + dx * tm) // TILE), int((p0[1] + dy * tm) // TILE)
            q0 = (snap(p0[0] + dx * t0 - col * TILE), snap(p0[1] + dy * t0 - row * TILE))
            q1 = (snap(p0[0] + dx * t1 - col * TILE), snap(p0[1] + dy * t1 - row * TILE))
            if q0 != q1:
                cells.setdefault((col, row), set()).add((min(q0, q1), max(q0, q1)))
    return cells


GRASS = [argb(0x2E8B3A), argb(0x33963F)]
LINE = argb(0xF2F2F2)


def grass_tile():
    rnd = random.Random(7)
    pic = Picture(TILE, TILE)
    for y in range(TILE):
        for x in range(TILE):
            pic.p[y][x] = GRASS[1 if rnd.random() < 0.3 else 0]
    return pic


def line_tile(pieces, base):
    pic = Picture(TILE, TILE)
    if base is not None:
        for y in range(TILE):
            pic.p[y] = list(base.p[y])
    for piece in sorted(pieces, key=repr):
        if piece[0] == 'spot':
            pic.disc(piece[1][0], piece[1][1], 1.6, 1.2, LINE)
        else:
            (x0, y0), (x1, y1) = piece
            pic.line(x0, y0, x1, y1, LINE, 0.85)
    return pic


def make_map():
    """(map bytes, base sheet top RLE, base sheet bottom RLE, overlay PNG)."""
    across, along = pitch_lines()
    base_cells = cell_pieces(across)
    for sx in (-SPOT, 0, SPOT):
        px, py = project(sx, 0)
        col, row = int(px // TILE), int(py // TILE)
        base_cells.setdefault((col, row), set()).add(
            ('spot', (snap(px - col * TILE), snap(py - row * TILE))))
    over_cells = cell_pieces(along)

    grass = grass_tile()
    base_keys = [frozenset()]
    over_keys = []
    cells = bytearray()
    for row in range(MAP_H):
        for col in range(MAP_W):
            bk = frozenset(base_cells.get((col, row), ()))
            if bk not in base_keys:
                base_keys.append(bk)
            ok = frozenset(over_cells.get((col, row), ()))
            if ok and ok not in over_keys:
                over_keys.append(ok)
            cells.append(base_keys.index(bk))
            cells.append(over_keys.index(ok) if ok else 0xFF)
    assert len(base_keys) <= 50, '%d base tiles' % len(base_keys)
    assert len(over_keys) <= 64, '%d overlay tiles' % len(over_keys)

    sheet = Picture(80, 160)
    for i in range(50):
        key = base_keys[i] if i < len(base_keys) else frozenset()
        sheet.blit(line_tile(key, grass), (i % 5) * TILE, (i // 5) * TILE)
    colours = GRASS + [LINE]
    halves = []
    for top in (0, 80):
        rows = [[colours.index(c) for c in sheet.p[top + y]] for y in range(80)]
        halves.append(rle(80, 80, rows, [colours]))

    per_row = 8
    over = Picture(per_row * TILE, max(1, (len(over_keys) + per_row - 1) // per_row) * TILE)
    for i, key in enumerate(over_keys):
        over.blit(line_tile(key, None), (i % per_row) * TILE, (i // per_row) * TILE)
    make_map.tile_counts = (len(base_keys), len(over_keys))
    return bytes(cells), halves[0], halves[1], png(over)


def map_section(cells):
    assert len(cells) == MAP_W * MAP_H * 2
    return (struct.pack('>H', 1) + struct.pack('>i', 12 + len(cells))
            + struct.pack('>HHHHHH', 0, 0, MAP_W, MAP_H, TILE, TILE) + cells)


# ------------------------------------------------------------------------------------ formations

GK, DEF, MID, ATT = range(4)


def formation(defs, mids, atts):
    """11 x (role, defenceRow, midfieldRow, attackRow, fieldColumn, kickOffRow)."""
    def columns(n):
        return {1: [0], 2: [-3, 3], 3: [-6, 0, 6], 4: [-7, -2, 2, 7], 5: [-8, -4, 0, 4, 8]}[n]
    players = [(GK, -15, -14, -12, 0, -15)]
    for c in columns(defs):
        wide = abs(c) >= 7
        players.append((DEF, -12, -8 if not wide else -7, -3 if not wide else 0, c, -10))
    for c in columns(mids):
        players.append((MID, -7, -2, 5, c, -5))
    for c in columns(atts):
        players.append((ATT, -2, 4, 12 if abs(c) < 5 else 10, c, -1))
    assert len(players) == 11
    return players


FORMATIONS = [(4, 4, 2), (4, 3, 3), (3, 5, 2), (5, 3, 2), (4, 5, 1)]


def form_bin():
    out = bytearray([len(FORMATIONS)])
    for (d, m, a) in FORMATIONS:
        rec = bytearray([0])
        for p in formation(d, m, a):
            rec += struct.pack('>6b', *p)
        assert len(rec) == 67
        out += rec
    return bytes(out)


# ------------------------------------------------------------------------------------ database

DB_SIZE, TEAM_BASE, PLAYER_BASE, POOL_BASE = 7083, 49, 833, 2989
TOWN_A = ['Bram', 'Cald', 'Dorn', 'Elm', 'Fen', 'Gorm', 'Hart', 'Ivel', 'Kel', 'Lark', 'Mor',
          'Nether', 'Orl', 'Pell', 'Quar', 'Ros', 'Sarn', 'Tam', 'Ulve', 'Vell', 'Wend', 'Yar']
TOWN_B = ['bury', 'dale', 'mere', 'wick', 'holm', 'moor', 'stead', 'combe', 'thorpe', 'ley',
          'haven', 'brook']
CLUB = ['City', 'Town', 'United', 'Rovers', 'Athletic', 'Albion', 'FC', 'Rangers']
SECOND = ['Red Hawks', 'Blue Foxes', 'Gold Stags', 'Grey Wolves', 'White Bears', 'Black Owls',
          'Amber Lynx', 'Tan Hares', 'Teal Otters', 'Plum Cranes', 'Rust Rams',
          'Iron Bulls', 'Academy', 'Reserves', 'Pearl Swans', 'Jade Herons']
NAME_A = ['Al', 'Bar', 'Cor', 'Dal', 'Ed', 'Fer', 'Gal', 'Har', 'Ing', 'Jor', 'Kal', 'Lor',
          'Mal', 'Nor', 'Ol', 'Par', 'Quin', 'Ral', 'Sal', 'Tor', 'Ul', 'Var', 'Wal', 'Yor', 'Zel']
NAME_B = ['den', 'ford', 'gan', 'ins', 'ley', 'ton', 'man', 'ner', 'ski', 'vic', 'ric', 'son',
          'tan', 'ez', 'elli', 'ov', 'berg', 'ard']
# Shirt colours (kit palette indexes) that stand out on the grass.
SHIRTS = [0, 1, 2, 3, 4, 5, 6, 9, 10, 11, 12, 14, 15]


def team_names(rnd):
    # A name must fit the 52 pixels the team sheet header gives it in the small font.
    names = []
    towns = set()
    while len(names) < 32:
        town = rnd.choice(TOWN_A) + rnd.choice(TOWN_B)
        if town in towns:
            continue
        name = town + ' ' + rnd.choice(CLUB)
        if font1_width(name) > 52:
            name = town
        if font1_width(name) > 52:
            continue
        towns.add(town)
        names.append(name)
    names += SECOND
    names.append('All Stars')
    return names


def short_names(names):
    shorts = []
    for n in names:
        words = n.upper().split()
        candidates = [words[0][:3]]
        if len(words) > 1 and words[1] not in [c.upper() for c in CLUB]:
            candidates.insert(0, words[0][0] + words[1][:2])
        letters = [c for c in ''.join(words) if c.isalpha()]
        candidates += [letters[0] + a + b for a in letters[1:] for b in letters[2:]]
        for c in candidates:
            if c not in shorts:
                shorts.append(c)
                break
    return shorts


def db_bin():
    rnd = random.Random(2005)
    names = team_names(rnd)
    shorts = short_names(names)
    pool = bytearray()
    offsets = {}

    def intern(s):
        b = s.encode('ascii')
        if s not in offsets:
            at = pool.find(b)
            if at < 0:
                at = len(pool)
                pool.extend(b)
            offsets[s] = at
        return offsets[s]

    surnames = []
    while len(surnames) < 240:
        s = rnd.choice(NAME_A) + rnd.choice(NAME_B)
        if s not in surnames and 4 <= len(s) <= 11:
            surnames.append(s)

    db = bytearray(DB_SIZE)
    teams = []
    for t in range(49):
        if t < 32:
            strength = 95 - t * 40 // 31 + rnd.randint(-3, 3)
        elif t < 48:
            strength = 86 - (t - 32) * 35 // 15 + rnd.randint(-3, 3)
        else:
            strength = 99
        shirt = rnd.choice(SHIRTS)
        shorts_colour = rnd.choice([c for c in (0, 1, 5, shirt) if c != shirt] + [0])
        socks = rnd.choice([shirt, shorts_colour])
        shirt2 = rnd.choice([c for c in SHIRTS if c != shirt])
        shorts2 = rnd.choice([c for c in (0, 1, 5) if c != shirt2])
        kit1, kit2 = (shirt, shorts_colour, socks), (shirt2, shorts2, shirt2)
        if t == 48:
            kit1, kit2 = (9, 1, 1), (1, 9, 9)
        teams.append({'name': names[t], 'short': shorts[t], 'strength': strength,
                      'kit1': kit1, 'kit2': kit2, 'formation': rnd.randrange(len(FORMATIONS))})
        if t == 48:
            teams[t]['formation'] = 1

    for t, team in enumerate(teams):
        db[t] = team['strength'] & 0xFF
        roles = [p[0] for p in formation(*FORMATIONS[team['formation']])]
        picked = rnd.sample(surnames, 11)
        quality = (team['strength'] - 35) / 22.0
        attack, defence = [], []
        for j in range(11):
            row = 11 * t + j + 1
            def skill(bonus):
                return max(0, min(3, int(round(quality + bonus + rnd.uniform(-0.8, 0.8)))))
            role = roles[j]
            pace = skill({GK: -1, DEF: 0, MID: 0, ATT: 0.5}[role])
            passing = skill({GK: -0.5, DEF: -0.3, MID: 0.6, ATT: 0}[role])
            third = skill({GK: 0.8, DEF: -1, MID: 0, ATT: 0.8}[role])
            tackle = skill({GK: -1, DEF: 0.8, MID: 0.2, ATT: -1}[role])
            if role in (MID, ATT):
                attack.append(third)
            if role in (GK, DEF):
                defence.append(tackle if role == DEF else third)
            name = picked[j].ljust(4)
            at = PLAYER_BASE + 4 * (row - 1)
            struct.pack_into('>hBB', db, at, intern(name), len(name) - 4,
                             pace | passing << 2 | third << 4 | tackle << 6)
        ratings = (int(round(sum(attack) / len(attack))) << 4) | int(round(sum(defence) / len(defence)))
        rec = struct.pack('>hB3s3B3BBhB', intern(team['name']), len(team['name']),
                          team['short'].encode('ascii'), *team['kit1'], *team['kit2'],
                          team['formation'], 11 * t + 1, ratings)
        assert len(rec) == 16
        db[TEAM_BASE + 16 * t:TEAM_BASE + 16 * t + 16] = rec
    assert len(pool) <= DB_SIZE - POOL_BASE, 'string pool too big: %d' % len(pool)
    db[POOL_BASE:POOL_BASE + len(pool)] = pool
    for team in teams:
        font0_width(team['name'])
        assert font0_width(team['name']) <= 156, team['name']
        assert font1_width(team['name']) <= 52, team['name']
    db_bin.teams = teams
    db_bin.pool_used = len(pool)
    return bytes(db)


# ------------------------------------------------------------------------------------ sounds

RATE = 8000
STEPS = [7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60,
         66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337,
         371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552,
         1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894,
         6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350,
         22385, 24623, 27086, 29794, 32767]
INDEX_STEP = [-1, -1, -1, -1, 2, 4, 6, 8]


def adpcm_delta(code, step):
    """The change GameCanvas.decodeAdpcmBlock makes for a 4-bit code at a step size."""
    delta = step >> 3
    if code & 4:
        delta += step
    if code & 2:
        delta += step >> 1
    if code & 1:
        delta += step >> 2
    return -delta if code & 8 else delta


def adpcm_blocks(samples):
    """IMA-ADPCM blocks of 256 bytes (505 samples each), high nibble first, no clamping."""
    out = bytearray()
    index = 20
    n = (len(samples) + 504) // 505
    samples = samples + [0] * (n * 505 - len(samples))
    for b in range(n):
        block = samples[b * 505:(b + 1) * 505]
        predicted = block[0]
        out += struct.pack('<hBB', predicted, index, 0)
        codes = []
        for s in block[1:]:
            step = STEPS[index]
            diff = s - predicted
            code = 0
            if diff < 0:
                code, diff = 8, -diff
            if diff >= step:
                code |= 4
                diff -= step
            if diff >= step >> 1:
                code |= 2
                diff -= step >> 1
            if diff >= step >> 2:
                code |= 1
            # the decoder does not clamp, so never step outside the 16-bit range
            while abs(predicted + adpcm_delta(code, step)) > 32000 and code & 7:
                code -= 1
            predicted += adpcm_delta(code, step)
            index = max(0, min(88, index + INDEX_STEP[code & 7]))
            codes.append(code)
        for i in range(0, 504, 2):
            out.append(codes[i] << 4 | codes[i + 1])
    return bytes(out)


def adpcm_wav(samples):
    assert all(-20000 <= s <= 20000 for s in samples)
    data = adpcm_blocks([int(s) for s in samples])
    n = len(data) // 256
    fmt = struct.pack('<HHIIHHHH', 0x11, 1, RATE, RATE * 256 // 505, 256, 4, 2, 505)
    body = (b'WAVE' + b'fmt ' + struct.pack('<I', len(fmt)) + fmt
            + b'fact' + struct.pack('<II', 4, n * 505)
            + b'data' + struct.pack('<I', len(data)) + data)
    return b'RIFF' + struct.pack('<I', len(body)) + body


def envelope(i, n, attack, release):
    a = min(1.0, i / max(1, attack))
    r = min(1.0, (n - i) / max(1, release))
    return a * r


def effect(kind):
    rnd = random.Random(kind)
    s = []
    if kind == 0:                               # referee's whistle
        n = 6 * 505
        for i in range(n):
            t = i / RATE
            f = 2300 + 120 * math.sin(2 * math.pi * 28 * t)
            s.append(9000 * envelope(i, n, 80, 400) * math.copysign(1, math.sin(2 * math.pi * f * t)) * 0.7
                     + 1500 * (rnd.random() - 0.5))
    elif kind == 1:                             # kick
        n = 505
        for i in range(n):
            t = i / RATE
            s.append(12000 * math.exp(-t * 40) * math.sin(2 * math.pi * (140 - 60 * t * 10) * t)
                     + (6000 * (rnd.random() - 0.5) if i < 60 else 0))
    elif kind == 2:                             # goal cheer
        n = 19 * 505
        low = 0.0
        for i in range(n):
            low += ((rnd.random() - 0.5) - low) * 0.25
            swell = envelope(i, n, 2000, 3500) * (0.8 + 0.2 * math.sin(i / 700.0))
            s.append(14000 * swell * low * 2.5)
    elif kind == 3:                             # crowd "ooh"
        n = 12 * 505
        low = 0.0
        for i in range(n):
            t = i / RATE
            low += ((rnd.random() - 0.5) - low) * 0.2
            f = 260 - 60 * t
            voice = math.sin(2 * math.pi * f * t) + 0.5 * math.sin(4 * math.pi * f * t)
            s.append(envelope(i, n, 600, 2500) * (5000 * voice + 9000 * low * 2))
    else:                                       # ball hits the post
        n = 2 * 505
        for i in range(n):
            t = i / RATE
            s.append(9000 * math.exp(-t * 9) * (math.sin(2 * math.pi * 1180 * t)
                                                + 0.6 * math.sin(2 * math.pi * 1870 * t)) / 1.6)
    peak = max(abs(v) for v in s)
    return adpcm_wav([int(v * 19000 / peak) for v in s])


def varlen(n):
    out = [n & 0x7F]
    n >>= 7
    while n:
        out.insert(0, (n & 0x7F) | 0x80)
        n >>= 7
    return bytes(out)


def midi(notes, tempo=500000, programs=((0, 0),)):
    """A format-0 Standard MIDI file; notes = [(start tick, length, channel, key, velocity)]."""
    events = [(0, 0, bytes([0xFF, 0x51, 3]) + struct.pack('>I', tempo)[1:])]
    for channel, program in programs:
        events.append((0, 1, bytes([0xC0 | channel, program])))
    for (start, length, channel, key, velocity) in notes:
        events.append((start, 3, bytes([0x90 | channel, key, velocity])))
        events.append((start + length, 2, bytes([0x80 | channel, key, 0])))
    events.sort(key=lambda e: (e[0], e[1]))
    track = bytearray()
    now = 0
    for tick, _, data in events:
        track += varlen(tick - now) + data
        now = tick
    track += b'\x00\xff\x2f\x00'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(track)) + bytes(track))


def melody(tune, channel=0, velocity=96, start=0):
    """tune = [(key or None, length in ticks)] played one after the other."""
    notes, t = [], start
    for key, length in tune:
        if key is not None:
            notes.append((t, length - 4, channel, key, velocity))
        t += length
    return notes


def tunes():
    q, e, h = 96, 48, 192
    goal = melody([(60, e), (64, e), (67, e), (72, q + e), (67, e), (72, h)])
    end = melody([(72, q), (67, q), (60, h)])
    menu_top = [(67, e), (67, e), (72, q), (71, e), (69, e), (67, q), (64, q), (65, e), (67, e),
                (69, q), (67, h), (67, e), (67, e), (72, q), (74, e), (76, e), (74, q), (72, q),
                (71, e), (69, e), (71, q), (72, h)]
    menu_bass = [(48, q), (55, q)] * 4 + [(53, q), (55, q), (48, h)] + \
                [(48, q), (55, q)] * 2 + [(53, q), (55, q), (48, h)]
    menu = melody(menu_top) + melody(menu_bass, channel=1, velocity=70)
    win = melody([(67, e), (67, e), (67, e), (72, h), (76, q), (79, q), (84, h + q)])
    win += melody([(48, h), (55, h), (48, h + q)], channel=1, velocity=70)
    lose = melody([(67, q), (66, q), (65, q), (64, h + q)])
    click = [(0, 12, 0, 96, 80)]
    return [midi(goal, 400000, ((0, 56),)),
            midi(end, 500000, ((0, 56),)),
            midi(menu, 450000, ((0, 80), (1, 33))),
            midi(win, 420000, ((0, 56), (1, 33))),
            midi(lose, 600000, ((0, 57),)),
            midi(click, 500000, ((0, 115),))]


def s_bin():
    chunks = [effect(k) for k in range(5)] + tunes()
    for c in chunks:
        assert len(c) <= 5015, len(c)
    count = len(chunks) + 1
    offsets = [4 + 4 * count]
    for c in chunks:
        offsets.append(offsets[-1] + len(c))
    return struct.pack('<I', count) + b''.join(struct.pack('<I', o) for o in offsets) + b''.join(chunks)


# ------------------------------------------------------------------------------------ o.bin

def object_sections():
    """The bytes loadBlocks and loadNavigators read (empty tables without tools/objects.py)."""
    if objects is None:
        return struct.pack('>H', 0) + struct.pack('>H', 0), struct.pack('>H', 0)
    return struct.pack('>H', 0) + objects.object_section(), objects.sprite_section()


def sprite_frames(set_index):
    """[(x, y, w, h, anchorX, anchorY)] of a sprite set of tools/objects.py, or None."""
    if objects is None or not hasattr(objects, 'sprite_sets'):
        return None
    sets = objects.sprite_sets()
    if set_index >= len(sets):
        return None
    return [f[:6] for f in sets[set_index].frames]


def o_bin(cells):
    blocks, sprites = object_sections()
    return struct.pack('>H', 0) + texts_section() + map_section(cells) + blocks + sprites


# ------------------------------------------------------------------------------------ main

def write(name, data):
    path = os.path.join(OUT, name.lstrip('/'))
    with open(path, 'wb') as f:
        f.write(data)
    return len(data)


def main():
    check_texts()
    os.makedirs(OUT, exist_ok=True)
    sizes = {}
    cells, tiles_top, tiles_bottom, overlay = make_map()
    db = db_bin()
    assert len(db) == DB_SIZE
    goal = sprite_frames(getattr(objects, 'SPRITE_GOAL', 3)) or [(0, 0, 96, 56, 48, 40),
                                                              (0, 56, 96, 56, 48, 40)]
    flags = sprite_frames(getattr(objects, 'SPRITE_CORNER', 4)) or [(16 * i, 0, 16, 16, 8, 15)
                                                                 for i in range(4)]
    files = [
        ('/o.bin', o_bin(cells)),
        ('/form.bin', form_bin()),
        ('/db.bin', db),
        ('/s.bin', s_bin()),
        ('/logo.png', logo()),
        ('/goal_new.png', goal_frames(goal)),
        ('/smoke.png', corner_flags(flags)),
        (PATH[205], overlay),
        (PATH[206], tiles_top),
        (PATH[207], tiles_bottom),
        (PATH[208], spare()),
        (PATH[209], popup_ball()),
        (PATH[210], banners()),
        (PATH[211], badges(db_bin.teams)),
        (PATH[212], font_large()),
        (PATH[213], font_small()),
        (PATH[214], bars()),
        (PATH[215], streak()),
        (PATH[216], digits()),
        (PATH[217], portrait(0x505860)),
        (PATH[218], portrait(0x2050C0)),
        (PATH[219], board()),
        (PATH[220], spare()),
        (PATH[221], press_key_background()),
        (PATH[222], menu_banner()),
        (PATH[223], menu_rows()),
    ]
    for name, data in files:
        sizes[name] = write(name, data)
    if '-v' in sys.argv:
        for name, size in sizes.items():
            print('%-24s %6d bytes' % (name, size))
        print('tiles: %d base, %d overlay; db string pool %d of 4094 bytes; goal half width %.1f'
              % (make_map.tile_counts + (db_bin.pool_used, goal_frames.half_width)))
        if objects is None:
            print('tools/objects.py not found: o.bin has empty object and sprite tables')
    else:
        print('wrote %d files to %s' % (len(files), os.path.relpath(OUT, ROOT)))


if __name__ == '__main__':
    main()
