/*
 * Checks the super game, the ranking, the saved game and avatar progress by calling WordGame,
 * LetterPool and Ranking directly after a game has been started in the emulator. Before each
 * method a fresh game is started for the player ТЕСТ with loading set. Afterwards the game returns
 * to the menu and loading is cleared. Where storage is involved, a value is written, the in-memory
 * field is overwritten, and loading the value back shows that it persisted.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Суперигра, рекорды, сохранённая игра и прогресс - на замершем игровом цикле. */
public class SavedStateTest {
    @Before
    public void newGame() throws Exception {
        Phone.start();
        WordGame.loading = true;
        WordGame.playerName = "ТЕСТ";
        WordGame.startGame();
    }

    @After
    public void backToMenu() {
        WordGame.toMenu();
        WordGame.loading = false;
    }

    /**
     * Every super-game check uses the same fixed word МОРОЗ, in the order startSuper, then
     * setQuestion, then LetterPool.init.
     */
    private static void superWord(String word) {
        WordGame.startSuper();
        WordGame.setQuestion(word, "Задание.");
        LetterPool.init();
    }

    @Test
    public void superGameOpensChosenLettersAndPaysForTheWordInTime() {
        // In МОРОЗ, О and Р open cells 1, 2 and 3. Because the repeated О is ignored, the phase
        // stays 0 until the fourth distinct letter Т, even though Т is not in the word.
        WordGame.players[0].score = 700;
        superWord("МОРОЗ");
        WordGame.superLetter('О');
        WordGame.superLetter('О'); // та же буква второй раз не считается
        WordGame.superLetter('Р');
        assertEquals(0, WordGame.phase);
        WordGame.superLetter('Т');
        assertEquals(8, WordGame.phase);
        assertFalse(WordGame.clockHidden);
        assertTrue(WordGame.revealedMask[0][1] && WordGame.revealedMask[0][2] && WordGame.revealedMask[0][3]);
        // The cursor starts at hidden cell 0. Naming М there moves it past the open cells 1 to 3
        // to cell 4, and З then completes the word in time for SUPER_BONUS.
        assertEquals(0, WordGame.hiddenCursor);
        WordGame.superLetter('М');
        assertEquals(4, WordGame.hiddenCursor);
        WordGame.superLetter('З');
        assertEquals(700 + WordGame.SUPER_BONUS, WordGame.players[0].score);
    }

    @Test
    public void superGameLateOrWrongPaysNothing() {
        WordGame.players[0].score = 700;
        superWord("МОРОЗ");
        WordGame.superLetter('О');
        WordGame.superLetter('Р');
        WordGame.superLetter('Т');
        WordGame.superLetter('М');
        // Pushing timerStart back by SUPER_TIME plus one makes the right word late. The second
        // round names С instead of З. Neither case changes the 700.
        WordGame.timerStart -= WordGame.SUPER_TIME + 1;
        WordGame.superLetter('З');
        assertEquals(700, WordGame.players[0].score);

        superWord("МОРОЗ");
        WordGame.superLetter('О');
        WordGame.superLetter('Р');
        WordGame.superLetter('Т');
        WordGame.superLetter('М');
        WordGame.superLetter('С');
        assertEquals(700, WordGame.players[0].score);
    }

    @Test
    public void rankingKeepsTheBestTenHighestFirst() {
        // Ten entries from 100 to 1000 fill the table. 50 is below all of them and gets -1, while
        // 850 lands at index 2 behind 1000 and 900 and pushes 100 out, leaving 200 last.
        Ranking.names = new String[0];
        Ranking.scores = new int[0];
        for (int i = 1; i <= 10; i++) {
            Ranking.add("И" + i, i * 100);
        }
        assertEquals(-1, Ranking.add("МАЛО", 50));
        assertEquals(2, Ranking.add("НОВЫЙ", 850));
        assertEquals(Ranking.SIZE, Ranking.scores.length);
        for (int i = 1; i < Ranking.SIZE; i++) {
            assertTrue(Ranking.scores[i - 1] >= Ranking.scores[i]);
        }
        assertEquals(200, Ranking.scores[Ranking.SIZE - 1]);
        // After save and close, the names are cleared so that load has to read them back from
        // storage.
        Ranking.save();
        Ranking.close();
        Ranking.names = new String[0];
        Ranking.load();
        assertEquals("НОВЫЙ", Ranking.names[2]);
        assertEquals(1000, Ranking.scores[0]);
    }

    @Test
    public void savedGameRestoresTheRoundAtTheStartOfATurn() {
        // Progress is made before saving: a letter named, cell 0 opened and the turn on player 2,
        // so the restore shows whether all of it comes back.
        WordGame.players[1].score = 450;
        WordGame.onLetter('Ы');
        WordGame.openCell(0);
        WordGame.currentPlayer = 2;
        String answer = WordGame.answerWord;
        String letters = LetterPool.remainingLetters;
        WordGame.saveGame();
        assertTrue(WordGame.savedGameExists);

        WordGame.toMenu();
        // continueGame restores state 6 on screen 2 and consumes the save, clearing the flag and
        // the savedgame record.
        WordGame.continueGame();
        assertEquals(6, WordGame.state);
        assertEquals(2, WordGame.screenId);
        assertEquals(answer, WordGame.answerWord);
        assertEquals(letters, LetterPool.remainingLetters);
        assertEquals(450, WordGame.players[1].score);
        assertEquals("ТЕСТ", WordGame.players[0].text);
        assertEquals(2, WordGame.currentPlayer);
        assertTrue(WordGame.revealedMask[0][0]);
        assertFalse(WordGame.savedGameExists);
        assertArrayEquals(null, WordGame.readRecord("savedgame"));

        // законченная игра и тур со всеми открытыми клетками не сохраняются:
        // речь о победителе игры, итог суперигры
        WordGame.round = WordGame.ROUNDS;
        WordGame.endGame();
        WordGame.saveGame();
        assertFalse(WordGame.savedGameExists);
        WordGame.round = 0;
        superWord("МОРОЗ");
        WordGame.superWord();
        WordGame.saveGame();
        assertFalse(WordGame.savedGameExists);
    }

    @Test
    public void winningUnlocksTheNextAvatarAndProgressPersists() {
        // Ending with 900 raises openAvatars from 1 to 2. After it is forced back to 1,
        // loadProgress restores 2 and the name from storage, and the final saveProgress writes 1
        // so later methods start from one open avatar.
        WordGame.openAvatars = 1;
        WordGame.players[0].score = 900;
        WordGame.endGame();
        assertEquals(2, WordGame.openAvatars);
        WordGame.openAvatars = 1;
        WordGame.loadProgress();
        assertEquals(2, WordGame.openAvatars);
        assertEquals("ТЕСТ", WordGame.playerName);
        WordGame.openAvatars = 1;
        WordGame.saveProgress();
    }
}
