/*
 * Reads key codes to recognise codes typed as '#', digits, '*'. Once a listed code matches, it
 * takes a number that is written to a value of player 0. paint draws the panel the selected code
 * turns on and, while a number is being entered, a bar with the code and what has been typed.
 * handleKey and paint share selectedIndex: a match sets it and it stays set after the number is
 * taken, so a panel keeps showing until another code matches or index 8 resets it to -1. The
 * display is static and set by each constructor, so every instance draws against the last canvas
 * passed in.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class CheatCodeOverlay {
    /**
     * Position in this array is the selectedIndex a code selects; handleKey and paint branch on
     * that position, so reordering the codes changes what each one does.
     */
    private final String[] cheatCodes = {
        "4357", "636", "377", "53835", "25663", 
        "66639", "288225", "5433", "6837", "284", 
        "77333"
    };
    private String input = "";
    private boolean inputActive;
    /**
     * -1 means no code is selected; paint adds 1 before switching, so -1 draws no panel.
     */
    private int selectedIndex = -1;
    /**
     * Holds raw keystrokes as characters, including the leading '#' and trailing '*'; it is
     * cleared once it passes 15 characters.
     */
    private StringBuffer buffer;
    private static GameState display;
    private static int recBlinkCounter;
    private static int memoryFrameCounter;
    private static long freeMemory;
    private static long totalMemory;


    public CheatCodeOverlay(GameState canvas) {
        (new int[1][])[0] = new int[]{1, 2, 3};
        display = canvas;
        this.buffer = new StringBuffer();
    }

    public final void handleKey(int key) {
        // '#' (35) cancels any entry; since inputActive is then false, the same key falls through
        // to the else branch below and becomes the first character of a new code.
        if(key == 35) {
            this.input = "";
            this.clearBuffer();
            this.inputActive = false;
        }

        if(this.inputActive) {
            if(key == 42) {
                // Until the first digit is typed, input holds the prompt, not a number; the entry
                // stays open.
                if(this.buffer.length() == 0) {
                    return;
                }

                // parse the typed digits as a decimal number
                char[] digits = this.input.toCharArray();
                long value = 0;
                // Each digit is multiplied by 10 raised to its place from the right, built by the
                // loop below; for "42", 4 sits at place 1 and gets 10, 2 sits at place 0 and gets
                // 1, giving 42.
                for(int i = 0; i < digits.length; ++i) {
                    int digit = digits[i] - 48;
                    long previous = value;
                    long place = digits.length - i - 1;
                    long power = 10;
                    if(place != 0) {
                        int j = 1;
                        power = 10;
                        while(true) {
                            if(j >= place) {
                                place = power;
                                break;
                            }

                            power *= 10;
                            ++j;
                        }
                    } else {
                        place = 1;
                    }

                    value = previous + digit * place;
                }

                int number = (int)value;
                // At most 15 digits fit the buffer, so the long holds them; a value past the int
                // range, or a negative one, is written as 0.
                if(value < 0 || value > Integer.MAX_VALUE) {
                    number = 0;
                }

                // Indices 4 to 7 write the number into player 0 through setValue under the keys
                // shown; index 8 clears the selection and with it the panel; other indices only
                // end the entry.
                switch(this.selectedIndex) {
                    case 1:
                    case 2:
                    case 3:
                    case 9:
                    default:
                        break;
                    case 4:
                        GameState.players[0].setValue(11, number);
                        GameState.players[0].setValue(1, number);
                        break;
                    case 5:
                        GameState.players[0].setValue(8, number);
                        break;
                    case 6:
                        GameState.players[0].setValue(4, number);
                        break;
                    case 7:
                        GameState.players[0].setValue(0, number);
                        break;
                    case 8:
                        this.selectedIndex = -1;
                }

                // Every '*' that passes the empty check ends the entry, but selectedIndex stays,
                // so paint keeps drawing any panel for it.
                this.input = "";
                this.clearBuffer();
                this.inputActive = false;
            } else {
                // Any other key is stored as a character; going past 15 characters drops
                // everything typed so far.
                this.buffer.append((char)key);
                if(this.buffer.length() > 15) {
                    this.clearBuffer();
                }

                this.input = this.buffer.toString();
            }
        } else {
            int pressed = key;
            this.buffer.append((char)pressed);
            if(this.buffer.length() > 15) {
                this.clearBuffer();
            }

            // a code is entered as '#' digits '*'
            if(pressed == 42) {
                if(this.buffer.length() > 0 && this.buffer.charAt(0) == 35) {
                    // substring drops the leading '#' and the '*' just appended; for buffer
                    // "#636*" the candidate is "636".
                    this.input = this.buffer.toString().substring(1, this.buffer.length() - 1);
                    key = 0;

                    // key is reused as the loop index; the first equal code wins.
                    while(key < this.cheatCodes.length) {
                        String code = this.cheatCodes[key];
                        if(this.input.equals(code)) {
                            this.inputActive = true;
                            this.selectedIndex = key;
                            this.input = "输入数字或按#键";
                            this.clearBuffer();
                            return;
                        }

                        ++key;
                    }
                }

                // A '*' without a leading '#', or with no matching code, discards the buffer.
                this.input = "";
                this.clearBuffer();
            }
        }
    }

    private void clearBuffer() {
        // Empties the buffer in place so the same StringBuffer serves every entry.
        this.buffer.delete(0, this.buffer.length());
        this.buffer.ensureCapacity(0);
    }

    public final void paint(Graphics g) {
        // Cases are selectedIndex + 1, so case 1 is code 0, case 2 is code 1 and case 10 is code
        // 9.
        switch(this.selectedIndex + 1) {
            default:
                break;
            case 1:
                g.setColor(0);
                g.fillRect(3, 3, display.getWidth() - 6, display.getHeight() - 6);
                g.setColor(16773120);
                g.drawString("功能键列表", display.getWidth() >> 1, 20, 17);

                for(int i = 0; i < this.cheatCodes.length; ++i) {
                    g.drawString(this.cheatCodes[i], 6, 30 + i * 20, 20);
                }
                break;
            case 2:
                // Post-increment means the figures are read when the counter reaches 20, once
                // every 21 frames, and both stay 0 for the first 20 frames; System.gc runs after
                // the read, so the next reading shows memory after collection.
                if(memoryFrameCounter++ >= 20) {
                    totalMemory = Runtime.getRuntime().totalMemory();
                    freeMemory = Runtime.getRuntime().freeMemory();
                    memoryFrameCounter = 0;
                    System.gc();
                }

                g.setColor(16711680);
                GameEngine.resetClip(g);
                g.drawString("总内存 = " + totalMemory, 20, 20, 20);
                g.drawString("剩余内存 =" + freeMemory, 20, 40, 20);
                break;
            case 10:
                g.setColor(16711680);
                // The label's right edge sits 8 pixels from the screen edge, measured on "REC"
                // without the trailing space.
                int recX = GameState.screenWidth - GameEngine.textWidth("REC") - 8;
                g.drawString("REC ", recX, 40, 20);
                // The 8-pixel dot, 5 pixels left of the text, is drawn only when the counter
                // before increment is a multiple of 5, which makes it blink; the counter is reset
                // after the pass at 100.
                if(recBlinkCounter++ % 5 == 0) {
                    g.fillArc(recX - 8 - 5, 45, 8, 8, 0, 360);
                    if(recBlinkCounter >= 100) {
                        recBlinkCounter = 0;
                    }
                }
        }

        // inputActive is only set together with a valid selectedIndex, so the code lookup stays in
        // range.
        if(this.inputActive) {
            StringBuffer text;
            (text = new StringBuffer()).append("[").append(this.cheatCodes[this.selectedIndex]).append("] ").append(this.input);
            // The clip is widened to the whole display so the bar is not cut by a clip left by
            // earlier drawing.
            g.setClip(0, 0, display.getWidth(), display.getHeight());
            g.setColor(16777215);
            // A white box as tall as the header image plus 5, with a black box inset by 1 pixel,
            // leaves a 1-pixel white frame.
            g.fillRect(0, 0, display.getWidth(), GameState.headerImage.getHeight() + 5);
            g.setColor(0);
            g.fillRect(1, 1, display.getWidth() - 2, GameState.headerImage.getHeight() + 5 - 2);
            g.setColor(16773120);
            g.drawString(text.toString(), 5, 5, 20);
        }
    }
}
