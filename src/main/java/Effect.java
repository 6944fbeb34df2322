/*
 * Plays frame animations from static tables shared by all instances, loaded per set from
 * "/<id>.dat" with sprites from "/<id>.pak". An animation id packs set and animation as set * 1000
 * + animation. Each frame is a list of long pieces that name a sprite, an x and y offset and a
 * transform. loadAnimation(0) must run first because it sizes the per-set arrays that later loads
 * and preloadSprites fill. Each draw call both renders the current frame and advances the
 * instance's frame counter.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

final class Effect {
    public int frameIndex;
    /**
     * When false, draw keeps showing the current frame and counts no ticks.
     */
    public boolean advancing = true;
    public boolean looping = false;
    /**
     * Set once playback runs past the last frame; cleared by setAnimation or when draw starts at
     * frame 0.
     */
    public boolean finished = false;

    private int animationId;
    /**
     * Number of draw calls spent on the current frame so far.
     */
    private int frameTicks;

    private static int[][][] frameDurations;
    private static long[][][][] frameData;
    private static Sprite[][] sprites;

    private static int setCount;

    public Effect(int animationId) {
        this.animationId = animationId;
        this.frameIndex = 0;
        this.frameTicks = 0;
    }

    public static void loadAnimation(int id) {
        DataInputStream data = null;
        InputStream pak = null;

        try {
            data = new DataInputStream(Main.openResource("/" + id + ".dat"));
            /* "0.dat" stores the number of animation sets */
            if (id == 0) {
                setCount = data.readByte();
                frameData = new long[setCount][][][];
                sprites = new Sprite[setCount][];
                frameDurations = new int[setCount][][];
            }
            // After the optional set count comes an animation count byte. Each animation has a
            // frame count byte, and each frame has a duration byte, a piece count byte and that
            // many longs.
            byte animationCount = data.readByte();
            frameData[id] = new long[animationCount][][];
            frameDurations[id] = new int[animationCount][];

            for (int i = 0; i < animationCount; i++) {
                byte frameCount = data.readByte();
                frameData[id][i] = new long[frameCount][];
                frameDurations[id][i] = new int[frameCount];

                for (int j = 0; j < frameCount; j++) {
                    frameDurations[id][i][j] = data.readByte();
                    byte piecesCount = data.readByte();
                    frameData[id][i][j] = new long[piecesCount];

                    for (int k = 0; k < piecesCount; k++) {
                        frameData[id][i][j][k] = data.readLong();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                data.close();
            } catch (Exception ignored) {
            }
        }

        Main.sleepWithGc(0);

        /* load sprites for animation from PAK archive */
        try {
            pak = Main.openResource("/" + id + ".pak");

            SpriteArchive archive = new SpriteArchive(pak);
            Main.sleepWithGc(0);

            sprites[id] = archive.loadImages("", true);
            Main.sleepWithGc(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                pak.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads set 2 with the same layout as loadAnimation, but loads a sprite only when its piece
     * belongs to an animation index listed in effectIndexMap. Unlisted animations keep their frame
     * data, while their sprites stay null.
     */
    public static void preloadSprites(int mask, int[] effectIndexMap) {
        DataInputStream data = new DataInputStream(Main.openResource("/2.dat"));
        try {
            byte animationCount = data.readByte();

            frameData[2] = new long[animationCount][][];
            frameDurations[2] = new int[animationCount][];

            InputStream pak = Main.openResource("/2.pak");
            SpriteArchive archive = new SpriteArchive(pak);
            Main.sleepWithGc(0);

            // Sized by the archive's entry count so sprite ids index it directly; every entry
            // starts null.
            sprites[2] = new Sprite[archive.entryCount];
            for (int i = 0; i < sprites[2].length; i++) {
                sprites[2][i] = null;
            }

            for (int i = 0; i < animationCount; i++) {
                byte frameCount = data.readByte();

                frameData[2][i] = new long[frameCount][];
                frameDurations[2][i] = new int[frameCount];

                for (int j = 0; j < frameCount; j++) {
                    frameDurations[2][i][j] = data.readByte();
                    byte piecesCount = data.readByte();

                    frameData[2][i][j] = new long[piecesCount];

                    for (int k = 0; k < piecesCount; k++) {
                        frameData[2][i][j][k] = data.readLong();

                        int spriteId = (int) (frameData[2][i][j][k] >> 23);
                        boolean exists = false;

                        for (int m = 0; m < effectIndexMap.length; m++) {
                            if (i != effectIndexMap[m])
                                continue;
                            exists = true;
                            break;
                        }

                        // The null check loads each sprite id at most once, even when many pieces
                        // share it.
                        if (!exists || sprites[2][spriteId] != null)
                            continue;
                        sprites[2][spriteId] = new Sprite(archive.loadImage(String.valueOf(spriteId), true));
                    }
                }
            }
            data.close();
            Main.sleepWithGc(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * Единицы времени - кадры.
    * Аниматор управляет поочередным отображением спрайтов.
    */

    public final void draw(Graphics g, int x, int y) {
        /* split the id into animation set and animation */
        int set = animationId / 1000;
        // For example, id 1004 is set 1, animation 4.
        int animation = animationId % 1000;

        if (frameIndex == 0) finished = false;

        /* draw all sprites that make up the current pantomime to the screen, starting with the zeroth */
        for (int i = 0; i < frameData[set][animation][frameIndex].length; i++) {
            long piece = frameData[set][animation][frameIndex][i];
            // Bits 23 and up hold the sprite id. Bits 13–22 and 3–12 hold two 10-bit offsets
            // biased by 512, so a field of 520 means +8 and the range is -512 to 511. The low 3
            // bits hold a transform from 0 to 7.
            int spriteId = (int) (piece >> 23);
            int offset1 = (int) ((piece >> 13) & 1023) - 512;
            int offset2 = (int) ((piece >> 3) & 1023) - 512;
            int transform = (int) (piece & 7);

            sprites[set][spriteId].drawFrame(g, x + offset1, y + offset2, transform);

            /* these effects also draw the current avatar image centered above the list */
            if (i == 0 && (animationId == 1001 || animationId == 1004 || animationId == 1003 || animationId == 1002)) {
                // The avatar is centered horizontally on screen, with its bottom edge at listY +
                // effectHeight raised by the width of "W" in the menu font.
                int avatar = GameMenu.avatarIndex;
                int stringWidth = GameMenu.menuFont.stringWidth("W");
                GameMenu.avatarImages[GameMenu.avatarLocked][avatar].draw(g, (Screen.screenWidth - GameMenu.avatarImages[GameMenu.avatarLocked][avatar].width) / 2, GameMenu.listY + GameMenu.effectHeight - GameMenu.avatarImages[GameMenu.avatarLocked][avatar].height - stringWidth);
            }
        }

        /* advance the animation */

        if (advancing) {
            this.frameTicks++;
            // A frame stays for its duration in draw calls: a duration of 3 shows it for three
            // calls, and 0 or 1 advances on every call.
            if (this.frameTicks >= frameDurations[set][animation][this.frameIndex]) {
                this.frameTicks = 0;
                this.frameIndex++;
                if (this.frameIndex > frameData[set][animation].length - 1) {
                    if (this.looping) {
                        // A looping animation wraps to frame 0, and the next draw clears finished
                        // again, so finished stays true only until that call.
                        this.frameIndex = 0;
                    } else {
                        // A non-looping animation holds its last frame, and finished stays set.
                        this.frameIndex--;
                    }
                    finished = true;
                }
            }
        }
    }

    public final void setAnimation(int animationId) {
        frameIndex = 0;
        this.animationId = animationId;
        frameTicks = 0;
        finished = false;
    }

    /**
     * Uses frame 0 only: the largest y offset plus sprite height over its pieces, never below 0.
     */
    public static int computeHeight(int animationId) {
        /* split the id into animation set and animation */
        int set = animationId / 1000;
        int animation = animationId % 1000;
        int height = 0;

        for (int i = 0; i < frameData[set][animation][0].length; i++) {
            long piece = frameData[set][animation][0][i];
            int spriteId = (int) (piece >> 23);
            int currentHeight = ((int) ((piece >> 3) & 1023) - 512) + sprites[set][spriteId].height;
            if (currentHeight > height) {
                height = currentHeight;
            }
        }
        return height;
    }

    /**
     * Span of frame 0 from the smaller of 0 and the leftmost x offset to the rightmost right edge.
     * Pieces at x -10 width 20 and x 5 width 30 give 35 - (-10) = 45.
     */
    public static int computeWidth(int animationId) {
        /* split the id into animation set and animation */
        int set = animationId / 1000;
        int animation = animationId % 1000;

        int widthMax = 0;
        int widthMin = 0;

        for (int i = 0; i < frameData[set][animation][0].length; i++) {
            long piece = frameData[set][animation][0][i];
            int spriteId = (int) (piece >> 23);

            int offset1 = (int) ((piece >> 13) & 1023) - 512;
            int width = sprites[set][spriteId].width;

            if (offset1 + width > widthMax) {
                widthMax = offset1 + width;
            }

            if (offset1 < widthMin) {
                widthMin = offset1;
            }
        }

        return widthMax - widthMin;
    }

    /**
     * Clears and nulls every loaded sprite of the set. Its frame data stays, so the sprites must
     * be loaded again before that set is drawn.
     */
    public static void releaseSprites(int spriteIdx) {
        if (sprites[spriteIdx] != null) {
            for (int i = 0; i < sprites[spriteIdx].length; i++) {
                if (sprites[spriteIdx][i] != null) {
                    sprites[spriteIdx][i].clear();
                    sprites[spriteIdx][i] = null;
                }
            }
            Main.sleepWithGc(0);
        }
    }

}
