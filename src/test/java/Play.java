/**
 * Plays the running game as a player does: key presses go to the canvas held one frame long, and the test waits
 * for the game thread to reach a state.
 */
public class Play {
    static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** A condition on the game's state, tested on each poll. */
    public abstract static class Until {
        public abstract boolean reached();
    }

    static void press(int keyCode) throws InterruptedException {
        StaticObject.game.keyPressed(keyCode);
        Thread.sleep(200);
        StaticObject.game.keyReleased(keyCode);
        Thread.sleep(150);
    }

    /** Waits up to the given milliseconds; false when the state never came. */
    static boolean waitFor(Until until, int millis) throws InterruptedException {
        for (int waited = 0; waited < millis; waited += 50) {
            if (until.reached()) {
                return true;
            }
            Thread.sleep(50);
        }
        return until.reached();
    }

    /** From the launch, through the sound prompt (music off), the roll logo and the opening CG, to the main menu. */
    static void toMainMenu() throws InterruptedException {
        waitFor(new Until() {
            public boolean reached() {
                return GameState.mainState == 1;
            }
        }, 5000);
        press(RIGHT_SOFT);
        waitFor(new Until() {
            public boolean reached() {
                return GameState.mainState == 3;
            }
        }, 30000);
    }

    /** From the main menu, New game and its confirmation, through the loading screen to the field of map 1. */
    static void newGame() throws InterruptedException {
        press(FIRE);
        press(LEFT_SOFT);
        waitFor(new Until() {
            public boolean reached() {
                return GameState.mainState == 4 && GameState.gameState == 0 && GameState.players[0].isActive();
            }
        }, 15000);
    }
}
