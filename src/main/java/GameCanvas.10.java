/*
 * Loads the game's sounds from one packed resource and plays them, and runs a tournament
 * simulation over shared static tables. The first five resource chunks are ADPCM effects, decoded
 * into 8-bit WAV buffers and wrapped in Nokia Sound objects. The remaining chunks become MIDI
 * players, and playSound and stopSound switch between them through the shared current index. The
 * tournament plays groups of four at depths 0 to 2, ranks each group, then runs knockout rounds
 * through the pairs bracket, writing each round's matches as four-byte records into bitStream.
 * resetBlocks sets depth to 0 and clears the tables, and nothing shown here advances depth.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {
    public static int cameraY;
    static int[][] palettes;
    private static Image barImage;
    private static Image[] images = new Image[3];
    public static int loops = 0;
    private static int blinkTimer;
    private static int selectedIndex;
    private static int[] boundary = new int[2];
    private static String enteredName;
    /**
     * By the MIDP constant values, 64, 0 and 8 select a proportional face, plain style and small
     * size.
     */
    private final static Font font = Font.getFont(64, 0, 8);
    private static BlockTable coder;
    public static int sectionCount = 9;
    private static Player[] midiPlayers;
    /**
     * Id of the last sound started. Below 5 it indexes soundEffects, otherwise midiPlayers at
     * current - 5, and stopSound uses it to decide what to halt.
     */
    private static int current;
    private static boolean Enabled;
    private static Sound[] soundEffects;
    /**
     * Step-index change for each 4-bit ADPCM code. Bit 3 is only the sign, so the second half
     * repeats the first: magnitudes 0-3 lower the index by one and 4-7 raise it by 2, 4, 6 or 8.
     */
    static short[] adpcmIndexTable = {
        -1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8
    };
    /**
     * This and the following constants are copied verbatim into the 44-byte header by
     * createWavHeader, with multi-byte numbers stored least significant byte first.
     */
    static final byte[] riffHeader = {
        82, 73, 70, 70
    };
    static final byte[] waveHeader = {
        87, 65, 86, 69
    };
    static final byte[] fmtChunk = {
        102, 109, 116, 32
    };
    static final byte[] dataChunk = {
        100, 97, 116, 97
    };
    static final byte[] fmtChunkSize = {
        16, 0, 0, 0
    };
    static final byte[] audioFormat = {
        1, 0
    };
    static final byte[] channelCount = {
        1, 0
    };
    static final byte[] sampleRate = {
        64, 31, 0, 0
    };
    /**
     * Matches sampleRate because the output is one channel of one-byte samples, which is also why
     * blockAlign is 1.
     */
    static final byte[] byteRate = {
        64, 31, 0, 0
    };
    static final byte[] blockAlign = {
        1, 0
    };
    static final byte[] bitsPerSample = {
        8, 0
    };
    public static int gameMode = 0;
    public static int lastMode = 0;
    // per team: [0] strength, [1] points, [2] wins, [3] draws, [4] losses, [5..6] goal difference
    private static byte[][] blockStates = new byte[32][7];
    /**
     * Knockout bracket. Entries 0-15 hold the first knockout round's teams in playing order, each
     * later round's winners are written after them, and -1 marks an empty slot.
     */
    private static byte[] pairs = new byte[32];
    /**
     * Start of each round inside pairs. Depth d reads from blockOffsets[d - 3] and writes winners
     * at blockOffsets[d - 2], so depth 3 reads 16 teams at 0 and writes 8 at 16, and depth 6
     * writes the last winner at 30.
     */
    private static final byte[] blockOffsets = {0, 16, 24, 28, 30};
    /**
     * Output of shuffleTable. In random mode, unused slots hold -1.
     */
    private static byte[] glyphData = new byte[32];
    /**
     * Candidate values that shuffleTable fills according to numero before picking from them.
     */
    private static byte[] nums = new byte[48];
    /**
     * Current round: 0-2 are the three group rounds, 3-6 the knockout rounds.
     */
    private static int depth = 0;
    private static int playerTeam = 0;
    /**
     * Match records of the current round, four bytes each: first team, second team, first team's
     * score, second team's score. 64 bytes hold 16 matches, and unused bytes stay -1.
     */
    private static byte[] bitStream = new byte[64];
    /**
     * Number of records written to bitStream in the current round, so record n starts at byte n *
     * 4.
     */
    private static int bitCount = 0;
    /**
     * Result of the player's own match, returned unchanged when the player's team is listed first
     * in encodePair.
     */
    private static byte lastByte = 0;
    private static boolean bitStreamDone = false;
    private static int blockCount = 0;
    private static int numero = 0;
    public static int counter = 0;

    private static void loadResources() {
        // The non-null player array marks a finished load, so the resource is parsed at most once.
        if (midiPlayers != null) {
            return;
        }
        try {
            // An absolute path, so getResourceAsStream looks it up from the root of the
            // application's resources.
            final DataInputStream in = new DataInputStream("/s.bin".getClass().getResourceAsStream("/s.bin"));

            final byte[] audioLengthArray = new byte[4];
            in.read(audioLengthArray);
            // Offsets come in pairs of neighbours: chunk i spans offset[i] to offset[i + 1], so
            // offsets 0, 300 and 700 describe two chunks of 300 and 400 bytes.
            final int numAudioChunks = readIntLittle(audioLengthArray, 0);
            final byte[] audioOffsets = new byte[numAudioChunks * 4];
            in.readFully(audioOffsets, 0, numAudioChunks * 4);

            // N offsets give N - 1 chunks, five of them effects, leaving N - 6 MIDI tracks.
            midiPlayers = new Player[numAudioChunks - 1 - 5];
            soundEffects = new Sound[5];

            // One buffer is reused for every chunk, so no chunk may exceed 5015 bytes.
            final byte[] audioChunkContent = new byte[5015];

            for (int i = 0; i < numAudioChunks - 1; i++) {
                in.read(audioChunkContent, 0,
                        readIntLittle(audioOffsets, (i + 1) * 4)
                        - readIntLittle(audioOffsets, i * 4));

                if (i < 5) {
                    // convert adpcm to wav
                    final byte[] adpcm = audioChunkContent;
                    final byte[] wav = decodeAdpcmToWav(adpcm);
                    soundEffects[i] = new Sound(wav, Sound.FORMAT_WAV);
                } else {
                    final InputStream audioInput = new ByteArrayInputStream(audioChunkContent);
                    // Chunk i becomes midiPlayers[i - 5], so playSound(i) finds it under the same
                    // id as its chunk position.
                    midiPlayers[i - 5] = Manager.createPlayer(audioInput, "audio/midi");
                    midiPlayers[i - 5].realize();
                    audioInput.close();
                }
            }
            in.close();

        } catch (final Exception ex) { ex.printStackTrace(); }
    }

    public static final void playSound(final int resourceId) {
        if (!Enabled) return;
        // sound 10 is not started while music 7 is still playing
        if (resourceId == 10 && current == 7 && midiPlayers[current - 5].getState() == 400) return;
        try {
            if (resourceId < 5) {
                // An effect starts only if music is current or the current effect's Sound state is
                // other than 0.
                if (soundEffects[resourceId] != null && (current >= 5 || soundEffects[current].getState() != 0)) {
                    stopSound();
                    current = resourceId;
                    soundEffects[current].play(1);
                }
            } else if (midiPlayers[resourceId - 5] != null && (current != resourceId || midiPlayers[current - 5].getState() != 400)) {
                stopSound();
                current = resourceId;
                midiPlayers[current - 5].start();
            }
        } catch (final Exception ex) {
        }
    }

    private static void stopSound() throws Exception {
        if (current < 5) soundEffects[current].stop();
        else {
            final int idx = current - 5;
            if (midiPlayers[idx] == null) return;
            // stop moves a started player to PREFETCHED (300), so the next check also runs after a
            // stop and deallocate returns the player to REALIZED.
            if (midiPlayers[idx].getState() == 400) midiPlayers[idx].stop();
            if (midiPlayers[idx].getState() == 300) midiPlayers[idx].deallocate();
        }
    }

    static final void copyBytes(final byte[] from, int length, final byte[] to, int offset) {
        for (int i = 0; i < length; ++i) {
            // Copies from[0..length-1] into to starting at offset; the caller must leave room for
            // length bytes.
            to[offset++] = from[i];
        }
    }

    static final byte[] createWavHeader(int dataSize) {
        int riffSize;
        // One array holds the header and the samples, which the caller writes from offset 44.
        // riffSize starts as the whole file length.
        final byte[] header = new byte[riffSize = dataSize + 44];
        copyBytes(riffHeader, 4, header, 0);
        riffSize -= 8;
        // RIFF size is the file length minus 8, stored low byte first. For dataSize 1010 the array
        // is 1054 bytes and 1046 (0x416) is written as 22, 4, 0, 0.
        header[4] = (byte) (riffSize & 0xFF);
        header[5] = (byte) ((riffSize >> 8) & 0xFF);
        header[6] = (byte) ((riffSize >> 16) & 0xFF);
        header[7] = (byte) ((riffSize >> 24) & 0xFF);
        copyBytes(waveHeader, 4, header, 8);
        copyBytes(fmtChunk, 4, header, 12);
        copyBytes(fmtChunkSize, 4, header, 16);
        copyBytes(audioFormat, 2, header, 20);
        copyBytes(channelCount, 2, header, 22);
        copyBytes(sampleRate, 4, header, 24);
        copyBytes(byteRate, 4, header, 28);
        copyBytes(blockAlign, 2, header, 32);
        copyBytes(bitsPerSample, 2, header, 34);
        copyBytes(dataChunk, 4, header, 36);
        // The data chunk size is the sample count, since every sample is one byte.
        header[40] = (byte) (dataSize & 0xFF);
        header[41] = (byte) ((dataSize >> 8) & 0xFF);
        header[42] = (byte) ((dataSize >> 16) & 0xFF);
        header[43] = (byte) ((dataSize >> 24) & 0xFF);
        return header;
    }

    static final void decodeAdpcmBlock(final byte[] source, final byte[] dest, int sourceOffset, int destOffset) {
        // The block header starts with the first sample, byte 2 holds the starting step index, and
        // the four-byte skip below passes over all of it.
        int previousSample = readIntLittle(source, sourceOffset);
        int stepIndex = source[sourceOffset + 2];
        dest[destOffset] = (byte)(previousSample >>> 8);
        // Keeps the high byte of the 16-bit sample and flips bit 7, turning signed into unsigned
        // 8-bit. A high byte of 0 becomes 128, and 0xFF (-1) becomes 127.
        dest[destOffset] = (byte)(dest[destOffset] & 127 | ~dest[destOffset] & 128);
        ++destOffset;
        sourceOffset += 4;
        boolean odd = false;
        byte save = 0;
        short step = adpcmStepTable[stepIndex];
        // 504 codes come from 252 bytes, so one block reads 4 + 252 = 256 bytes and writes 1 + 504
        // = 505 samples, matching the strides in decodeAdpcmToWav.
        for (int i = 504; i > 0; --i) {
            int code;
            if (odd) {
                code = save & 15;
            } else {
                // The high nibble of each byte is decoded before its low nibble.
                code = (save = source[sourceOffset++]) >> 4 & 15;
            }
            odd = !odd;
            stepIndex += adpcmIndexTable[code];
            if (stepIndex < 0) {
                stepIndex = 0;
            }
            // Clamping keeps stepIndex within 0..88 for the adpcmStepTable lookup.
            if (stepIndex > 88) {
                stepIndex = 88;
            }
            final int sign = code & 8;
            code &= 7;
            // Delta is built from the old step. For step 16 and code 5, delta = 2 + 16 + 4 = 22,
            // added because the sign bit is clear.
            int delta = step >> 3;
            if ((code & 4) != 0) {
                delta += step;
            }
            if ((code & 2) != 0) {
                delta += step >> 1;
            }
            if ((code & 1) != 0) {
                delta += step >> 2;
            }
            if (sign != 0) {
                previousSample -= delta;
            } else {
                previousSample += delta;
            }
            // The new step applies only from the next code on.
            step = adpcmStepTable[stepIndex];
            dest[destOffset] = (byte)(previousSample >>> 8);
            dest[destOffset] = (byte)(dest[destOffset] & 127 | ~dest[destOffset] & 128);
            ++destOffset;
        }
    }

    static final byte[] decodeAdpcmToWav(final byte[] adpcmData) {
        // The value at 16 is a chunk size. Adding 8 to its end lands on the size field of the next
        // chunk, and skipping that chunk plus 12 bytes leaves offset at the data of the chunk
        // after it, whose size sits in the four bytes just before.
        int offset = 16 + (8 + readIntLittle(adpcmData, 16));
        final int dataSize = 8 + readIntLittle(adpcmData, offset) + 4;
        offset += dataSize;
        final int adpcmSize = readIntLittle(adpcmData, offset - 4);
        // Shifting by 8 divides by the 256-byte block size and drops any partial last block. 1000
        // bytes give 3 blocks and 1515 output samples.
        final int blockCount = adpcmSize >> 8;
        final byte[] wavData = createWavHeader(505 * blockCount);
        int targetOffset = 44;
        for (int blockNum = 0; blockNum < blockCount; ++blockNum) {
            decodeAdpcmBlock(adpcmData, wavData, offset, targetOffset);
            offset += 256;
            targetOffset += 505;
        }
        return wavData;
    }

    public static final int pickIntByMode(final int one, final int two, final int three) {
        // Mode 0 picks the first value, mode 2 the third, and every other mode the second.
        if (gameMode == 0) return one;
        if (gameMode == 2) return three;
        return two;
    }

    public static final boolean pickBoolByMode(final boolean one, final boolean two, final boolean three) {
        if (gameMode == 0) return one;
        if (gameMode == 2) return three;
        return two;
    }

    // Plays a match between two teams; returns 3, 2 or 1 for a win, draw or loss of the first team.
    private static byte encodePair(final int index0, final int index1) {
        // The player's match: scores come from Game.playerOne and playerTwo, and goal difference
        // is stored as a short with the high byte in [5] and the low byte in [6].
        if (index0 == playerTeam) {
            bitStream[bitCount * 4] = (byte) index0;
            bitStream[bitCount * 4 + 1] = (byte) index1;
            bitStream[bitCount * 4 + 2] = (byte) Game.playerOne.value;
            bitStream[bitCount * 4 + 3] = (byte) Game.playerTwo.value;
            ++bitCount;

            int old = readShort(blockStates[index0], 5);
            old += Game.playerOne.value - Game.playerTwo.value;
            blockStates[index0][5] = (byte) ((old & 0xff00) >> 8);
            blockStates[index0][6] = (byte) (old & 0x00ff);
            old = readShort(blockStates[index1], 5);
            old += Game.playerTwo.value - Game.playerOne.value;
            blockStates[index1][5] = (byte) ((old & 0xff00) >> 8);
            blockStates[index1][6] = (byte) (old & 0x00ff);
            return lastByte;
        }
        if (index1 == playerTeam) {
            bitStream[bitCount * 4 + 1] = (byte) index1;
            bitStream[bitCount * 4] = (byte) index0;
            // The player's team is second here, so its goals go in the second team's score byte.
            bitStream[bitCount * 4 + 3] = (byte) Game.playerOne.value;
            bitStream[bitCount * 4 + 2] = (byte) Game.playerTwo.value;
            ++bitCount;

            int old = readShort(blockStates[index0], 5);
            old += Game.playerTwo.value - Game.playerOne.value;
            blockStates[index0][5] = (byte) ((old & 0xff00) >> 8);
            blockStates[index0][6] = (byte) (old & 0x00ff);
            old = readShort(blockStates[index1], 5);
            old += Game.playerOne.value - Game.playerTwo.value;
            blockStates[index1][5] = (byte) ((old & 0xff00) >> 8);
            blockStates[index1][6] = (byte) (old & 0x00ff);
            // lastByte is from the player's side, so 4 - lastByte turns it to the first team's
            // view: a player win 3 becomes 1, a draw 2 stays 2.
            return (byte) (4 - lastByte);
        }
        // Neither team is the player's, so the result is simulated from the strengths in byte [0].
        // On equal strength the first team counts as stronger.
        final int[] i = new int[2];
        i[0] = blockStates[index0][0];
        i[1] = blockStates[index1][0];
        final int averageStrength = (i[0] + i[1]) / 2;
        int index = (i[0] >= i[1]) ? 0 : 1;
        // Strengths 80 and 40 average 60, giving (80 - 60) / 10 = 2 goals before the random
        // offset. Any result of 0 is raised to 1 first.
        int strength = (i[index] - averageStrength) / 10;
        if (strength == 0) {
            strength = 1;
        }
        strength += randomRange(-2, 2);

        if (strength < 0) {
            strength = 0;
        }
        // Goals of the weaker team, independent of strength.
        int random = randomRange(0, 2);

        // From depth 3 on, a level score gives the stronger team one more goal, so knockout
        // matches cannot end drawn.
        if (depth > 2 && random == strength) {
            ++strength;
        }
        // The stronger team is listed first, so its goals go first in the record and a stronger
        // win returns 3.
        if (index == 0) {
            int old = readShort(blockStates[index0], 5);
            old += strength - random;
            blockStates[index0][5] = (byte) ((old & 0xff00) >> 8);
            blockStates[index0][6] = (byte) (old & 0x00ff);
            old = readShort(blockStates[index1], 5);
            old += random - strength;
            blockStates[index1][5] = (byte) ((old & 0xff00) >> 8);
            blockStates[index1][6] = (byte) (old & 0x00ff);
            bitStream[bitCount * 4] = (byte) index0;
            bitStream[bitCount * 4 + 1] = (byte) index1;
            bitStream[bitCount * 4 + 2] = (byte) strength;
            bitStream[bitCount * 4 + 3] = (byte) random;
            ++bitCount;

            if (strength > random) {
                return 3;
            }
            if (strength == random) {
                return 2;
            }
            return 1;
        }
        int old = readShort(blockStates[index1], 5);
        old += strength - random;
        blockStates[index1][5] = (byte) ((old & 0xff00) >> 8);
        blockStates[index1][6] = (byte) (old & 0x00ff);
        old = readShort(blockStates[index0], 5);
        old += random - strength;
        blockStates[index0][5] = (byte) ((old & 0xff00) >> 8);
        blockStates[index0][6] = (byte) (old & 0x00ff);
        bitStream[bitCount * 4] = (byte) index0;
        bitStream[bitCount * 4 + 1] = (byte) index1;
        // The stronger team is second, so the record puts the weaker team's goals first and a
        // stronger win returns 1.
        bitStream[bitCount * 4 + 2] = (byte) random;
        bitStream[bitCount * 4 + 3] = (byte) strength;
        ++bitCount;

        if (strength > random) {
            return 1;
        }
        if (strength == random) {
            return 2;
        }
        return 3;
    }

    private static void fillBlockTable() {
        // Clears last round's records, so unplayed slots read -1.
        bitCount = 0;
        for (int k = 0; k < 64; ++k) {
            bitStream[k] = -1;
        }
        if (depth < 3) {
            for (int j = 0; j < blockCount / 4; ++j) {
                // Pairs within each group of four: depth 0 plays 0-1 and 2-3, depth 1 plays 0-2
                // and 1-3, depth 2 plays 0-3 and 1-2, so each team meets every other once.
                byte encoded = encodePair(j * 4, j * 4 + depth + 1);
                // 5 - result selects wins [2] for 3, draws [3] for 2 and losses [4] for 1. The
                // second team uses 1 + result for the mirror image.
                blockStates[j * 4][5 - encoded]++;
                blockStates[j * 4 + depth + 1][1 + encoded]++;

                // Three points for a win, one each for a draw.
                if (encoded == 3) {
                    blockStates[j * 4][1] += 3;
                }
                else if (encoded == 2) {
                    ++blockStates[j * 4][1];
                    ++blockStates[j * 4 + depth + 1][1];
                }
                else {
                    blockStates[j * 4 + depth + 1][1] += 3;
                }

                encoded = encodePair(j * 4 + (4 - depth) / 2, j * 4 + 3 - depth / 2);
                blockStates[j * 4 + (4 - depth) / 2][5 - encoded]++;
                blockStates[j * 4 + 3 - depth / 2][1 + encoded]++;
                if (encoded == 3) {
                    blockStates[j * 4 + (4 - depth) / 2][1] += 3;
                }
                else if (encoded == 2) {
                    ++blockStates[j * 4 + (4 - depth) / 2][1];
                    ++blockStates[j * 4 + 3 - depth / 2][1];
                }
                else {
                    blockStates[j * 4 + 3 - depth / 2][1] += 3;
                }
            }

            // After the last group round, each group is ranked and its top two enter the bracket.
            if (depth == 2) {

                for (int j = 0; j < blockCount / 4; ++j) {
                    final byte[] sx = new byte[4];
                    final short[] sy = new short[4];

                    for (int k = 0; k < 4; ++k) {
                        sx[k] = blockStates[j * 4 + k][1];
                        sy[k] = readShort(blockStates[j * 4 + k], 5);
                    }

                    final byte[] index = {
                        0, 1, 2, 3
                    };

                    // order the group by points, then by goal difference
                    for (int k = 0; k < 4; ++k) {
                        for (int l = k + 1; l < 4; ++l) {
                            if (sx[k] < sx[l] || (sx[k] == sx[l] && sy[k] < sy[l])) {
                                final short np = (short)sx[k];
                                sx[k] = sx[l];
                                sx[l] = (byte)np;
                                final short no = (short)index[k];
                                index[k] = index[l];
                                index[l] = (byte)no;
                                final short ny = sy[k];
                                sy[k] = sy[l];
                                sy[l] = ny;
                            }
                        }
                    }
                    // In the player's group, a player's team ranked third or fourth but level with
                    // second on points and goal difference is moved into second place.
                    if (j * 4 <= playerTeam && playerTeam <= j * 4 + 3) {
                        byte temp;
                        if (index[3] + j * 4 == playerTeam) {
                            if (sx[3] == sx[1] && sy[3] == sy[1]) {
                                temp = index[3];
                                index[3] = index[1];
                                index[1] = temp;
                            }
                        }
                        else if (index[2] + j * 4 == playerTeam && sx[2] == sx[1] && sy[2] == sy[1]) {
                            temp = index[2];
                            index[2] = index[1];
                            index[1] = temp;
                        }
                        // false when the player's team finished in the top two of its group, true
                        // otherwise.
                        if (index[0] + j * 4 == playerTeam || index[1] + j * 4 == playerTeam) {
                            bitStreamDone = false;
                        }
                        else {
                            bitStreamDone = true;
                        }
                    }

                    // Group winner and runner-up go to consecutive slots, at an offset of 0 or 16
                    // depending on numero.
                    pairs[numero % 2 * 16 + j * 2] = (byte) (index[0] + j * 4);
                    pairs[numero % 2 * 16 + j * 2 + 1] = (byte) (index[1] + j * 4);
                }

                // With blockCount 32 this swaps pairs[2j + 1] with pairs[2j + 8] for j = 0..3, so
                // slot 1 gets the winner of group 4 and slot 8 the runner-up of group 0.
                for (int j = 0; j < blockCount / 8; ++j) {
                    final byte temp2 = pairs[numero % 2 * 16 + j * 2 + 1];
                    pairs[numero % 2 * 16 + j * 2 + 1] = pairs[numero % 2 * 16 + j * 2 + blockCount / 4];
                    pairs[numero % 2 * 16 + j * 2 + blockCount / 4] = temp2;
                }
            }
        }
        else if (depth < 7) {
            // Starts true and turns false only if a winner this round equals boundary[0].
            bitStreamDone = true;
            // Depth 3 plays 2^3 = 8 matches, depth 6 plays one.
            for (int j = 0; j < power(2, 6 - depth); ++j) {
                final byte tag = encodePair(pairs[blockOffsets[depth - 3] + j * 2], pairs[blockOffsets[depth - 3] + j * 2 + 1]);

                // Only a result of 3 advances the first team; any other result advances the
                // second.
                if (tag == 3) {
                    pairs[blockOffsets[depth - 2] + j] = pairs[blockOffsets[depth - 3] + j * 2];

                    if (pairs[blockOffsets[depth - 3] + j * 2] == boundary[0]) {
                        bitStreamDone = false;
                    }
                }
                else {
                    pairs[blockOffsets[depth - 2] + j] = pairs[blockOffsets[depth - 3] + j * 2 + 1];

                    if (pairs[blockOffsets[depth - 3] + j * 2 + 1] == boundary[0]) {
                        bitStreamDone = false;
                    }
                }
            }
        }
        else if (depth == 7) {
            depth = depth;
        }
    }

    private static void fillBlockRefs() {
        // Builds the same pairings as fillBlockTable for the round at depth, without playing, so
        // the score bytes stay -1.
        bitCount = 0;
        for (int k = 0; k < 64; ++k) {
            bitStream[k] = -1;
        }
        if (depth < 3) {
            for (int j = 0; j < blockCount >> 2; ++j) {

                bitStream[bitCount * 4] = (byte) (j * 4);
                bitStream[bitCount * 4 + 1] = (byte) (j * 4 + depth + 1);
                ++bitCount;

                bitStream[bitCount * 4] = (byte) (j * 4 + (4 - depth) / 2);
                bitStream[bitCount * 4 + 1] = (byte) (j * 4 + 3 - depth / 2);
                ++bitCount;
            }
        }
        else if (depth < 7) {
            for (int j = 0; j < power(2, 6 - depth); ++j) {

                bitStream[bitCount * 4] = pairs[blockOffsets[depth - 3] + j * 2];
                bitStream[bitCount * 4 + 1] = pairs[blockOffsets[depth - 3] + j * 2 + 1];
                ++bitCount;
            }
        }
    }

    private static int power(final int base, final int power) {
        // Repeated multiplication; a power of 0 or less returns 1.
        int tmp = 1;
        for (int i = 0; i < power; ++i) {
            tmp *= base;
        }
        return tmp;
    }

    private static void resetBlocks() {
        // Zeroes all 32 teams' stats and empties the bracket. blockStates and pairs must keep the
        // same length for this single loop.
        depth = 0;
        for (int block = 0; block < blockStates.length; ++block) {
            for (int i = 0; i < 7; ++i) {
                blockStates[block][i] = 0;
            }
            pairs[block] = -1;
        }
    }

    private static void shuffleTable(final boolean random, final int count, final int range) {

        // numero 1 fills only the first 16 slots, leaving slots 16-47 from the last fill.
        if (numero == 0) {
            for (int j = 0; j < 32; ++j) {
                nums[j] = (byte) j;
            }
        }
        else if (numero == 1) {
            for (int j = 0; j < 16; ++j) {
                nums[j] = (byte) (j + 32);
            }
        }
        else {
            for (int j = 0; j < 48; ++j) {
                nums[j] = (byte) j;
            }
        }

        if (!random) {
            // Without shuffling, the first count candidates are taken in order.
            for (int j = 0; j < count; ++j) {
                glyphData[j] = nums[j];
            }
        }
        else {
            for (int j = 0; j < glyphData.length; ++j) {
                // The -1 marks empty slots so they never match a candidate, since all candidates
                // are 0-47.
                glyphData[j] = -1;
            }

            for (int j = 0; j < count; ++j) {
                // Linear probing from a random start. It ends only on an unpicked entry, so count
                // must not exceed the number of distinct entries in range.
                int h = randomRange(0, range - 1);
                // step to the next entry not picked yet
                while (true) {
                    boolean found = false;
                    for (int p = 0; p < j; ++p) {
                        if (glyphData[p] == nums[h]) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        break;
                    }
                    ++h;
                    h = wrapIndex(h, range);
                }
                glyphData[j] = nums[h];
            }
            // make sure the selected entry is among the picked ones
            if (count < range) {
                // The selected entry is absent here, so overwriting a random slot cannot create a
                // duplicate.
                boolean found2 = false;
                for (int k = 0; k < count; ++k) {
                    if (selectedIndex == glyphData[k]) {
                        found2 = true;
                    }
                }
                if (!found2) {
                    glyphData[randomRange(0, count - 1)] = (byte) selectedIndex;
                }
            }
        }
        finishShuffle();
    }
}
