/**
 * Turns a pointer press at (pX, pY) into the same InputFlags a key press would set, based on
 * WordGame's screenId, state and subState and on layout coordinates owned by other classes.
 * layoutButtons must run first, once the screen size and font are known, because the two
 * soft-button rectangles stay at zero until then. handlePointer tests regions in a fixed priority
 * order and returns on the first hit, which sets one direction or select flag plus
 * InputFlags.pressed. handleBack clears all input flags unless the current screen is 6 or 8.
 */
public final class TouchHandler {
    /**
     * Rectangles of the bottom-left and bottom-right soft buttons, in screen pixels.
     */
    private static int rightButtonX=0;
    private static int rightButtonY=0;
    private static int rightButtonWidth=0;
    private static int rightButtonHeight=0;
    private static int leftButtonX=0;
    private static int leftButtonY=0;
    private static int leftButtonWidth=0;
    private static int leftButtonHeight=0;
    
    public static void layoutButtons() {
        // Each button is one third of the screen wide and one font line tall. For example, with a
        // 240×320 screen and a 20-pixel line, the left button spans x 0–80 and the right spans x
        // 160–240, both at y 300–320.
        rightButtonX = ((Screen.screenWidth/3) << 1);
        rightButtonY = Screen.screenHeight-WordGame.font.lineHeight;
        rightButtonWidth = Screen.screenWidth/3;
        rightButtonHeight = WordGame.font.lineHeight;
        leftButtonX = 0;
        leftButtonY = Screen.screenHeight-WordGame.font.lineHeight;
        leftButtonWidth = Screen.screenWidth/3;
        leftButtonHeight = WordGame.font.lineHeight;
    }
    
    public static void handlePointer(int pX, int pY) {
        // The bounds are inclusive on both ends. Screen 19 disables both soft buttons so its own
        // icons can take the taps.
        if (pX >= leftButtonX && pX <= leftButtonX+leftButtonWidth && pY >= leftButtonY && pY <= leftButtonY+leftButtonHeight && WordGame.screenId != 19) {
            InputFlags.leftPressed = true;
            InputFlags.pressed = true;
            return;
        }
        if (pX >= rightButtonX && pX <= rightButtonX+rightButtonWidth && pY >= rightButtonY && pY <= rightButtonY+rightButtonHeight && WordGame.screenId != 19) {
            InputFlags.rightPressed = true;
            InputFlags.pressed = true;
            return;
        }
        // The middle third of the soft-key row, strictly between the two buttons (x 81–159 in the
        // example above), acts as "up" only on screen 2 in online mode.
        if (pX > Screen.screenWidth/3 && pX < ((Screen.screenWidth/3) << 1) && pY >= leftButtonY && pY <= leftButtonY+leftButtonHeight && WordGame.onlineMode && WordGame.screenId == 2) {
            InputFlags.upPressed = true;
            InputFlags.pressed = true;
            return;
        }
        
        // In subState 4, any tap that missed the soft keys counts as select.
        if (WordGame.subState == 4) {
            InputFlags.selectPressed = true;
            InputFlags.pressed = true;
            return;
        }
        
        if (WordGame.screenId == 6 || WordGame.screenId == 8) {
            // Checks one slot per alphabet letter. slotPositions[l] holds the slot's x and y, and
            // a hit must fall strictly inside a crossWidth×crossHeight box.
            for(int l=0;l < LetterPool.alphabet.length();l++) {
                if (pX > LetterScreen.slotPositions[l][0] && pX < LetterScreen.slotPositions[l][0] + LetterScreen.crossWidth
                && pY > LetterScreen.slotPositions[l][1] && pY < LetterScreen.slotPositions[l][1] + LetterScreen.crossHeight) {
                    // On screen 6, tapping the slot already under the cursor acts as "right", but
                    // only if that letter is available and currentLetter is non-zero. Otherwise
                    // the cursor moves to the slot and select fires. With 8 columns, slot l = 11
                    // gives column 3, row 1.
                    if (WordGame.screenId == 6 && LetterScreen.cursorIndex == l % LetterScreen.columns
                    && LetterScreen.cursorRow == l / LetterScreen.columns && LetterPool.isLetterAvailable(LetterScreen.cursorRow*LetterScreen.columns+LetterScreen.cursorIndex) && WordGame.currentLetter != 0) {
                        InputFlags.rightPressed = true;
                        InputFlags.pressed = true;
                    } else {
                        LetterScreen.cursorIndex = l % LetterScreen.columns;
                        LetterScreen.cursorRow = l / LetterScreen.columns;
                        InputFlags.selectPressed = true;
                        InputFlags.pressed = true;
                    }

                    // Only a hit returns here. A tap that misses every slot on screens 6 or 8 ends
                    // the method without setting any flag.
                    return;
                }
            }
        } else {
            // On screen 2, when offline or when the round is not ready, taps above or left of the
            // sector view are ignored. Taps inside it reach the generic select at the end.
            if (WordGame.screenId == 2 && (!WordGame.onlineMode || !WordGame.roundReady)) {
                if (pX < WordGame.sectorsView.originX || pY < WordGame.sectorsView.originY) {
                    return;
                }
            }
            else if (WordGame.screenId != 11 && WordGame.screenId != 14 && WordGame.screenId != 35 && WordGame.screenId != 42 && WordGame.state != 12 && WordGame.state != 16 && WordGame.screenId != 45) {
                if (WordGame.screenId == 19) {
                    // Letter cells are stored in content coordinates, so the scroll offset is
                    // removed for the cell test. It is added back afterwards, because the icons
                    // use screen coordinates.
                    pX -= WordGame.contentOffsetX;
                    for(int m=0;m < WordGame.letterCells.length;m++) {
                        // Cells already revealed in revealedMask[0] cannot be tapped. The first
                        // tap on a cell selects it, and a second tap on the same cell fires
                        // select.
                        if (pX >= WordGame.letterCells[m].x && pX <= WordGame.letterCells[m].x+WordGame.letterCells[m].width
                        && pY >= WordGame.letterCells[m].y && pY <= WordGame.letterCells[m].y+WordGame.letterCells[m].height && !WordGame.revealedMask[0][m]) {
                            if (m == WordGame.selectedCell) {
                                InputFlags.selectPressed = true;
                                InputFlags.pressed = true;
                            } else {
                                WordGame.selectedCell = m;
                            }
                            
                            break;
                        }
                    }
                    pX += WordGame.contentOffsetX;
                    
                    // Navigation icons along the top: left, center, right
                    if (pX >= 0 && pX <= GameMenu.arrowIcon.width && pY >= GameMenu.arrowIcon.width && pY <= GameMenu.arrowIcon.width << 1) {
                        InputFlags.leftArrowPressed = true;
                        InputFlags.pressed = true;
                        return;
                    }
                    // The centre icon is centred horizontally and sits just above the side icons,
                    // from y = width − height to y = width.
                    if (pX >= (Screen.screenWidth >> 1) - (GameMenu.arrowIcon.width >> 1) && pX <= (Screen.screenWidth >> 1) + (GameMenu.arrowIcon.width >> 1)
                    && pY >= GameMenu.arrowIcon.width - GameMenu.arrowIcon.height && pY <= GameMenu.arrowIcon.width) {
                        InputFlags.selectPressed = true;
                        InputFlags.pressed = true;
                        return;
                    }
                    if (pX >= Screen.screenWidth - GameMenu.arrowIcon.width && pX <= Screen.screenWidth && pY >= GameMenu.arrowIcon.width && pY <= GameMenu.arrowIcon.width << 1) {
                        InputFlags.rightArrowPressed = true;
                        InputFlags.pressed = true;
                        return;
                    }
                    // Screen 19 always returns here, so a tap that misses its cells and icons does
                    // nothing.
                    return;
                }
                else if (WordGame.screenId == 1 || WordGame.screenId == 27 || WordGame.screenId == 16 || WordGame.screenId == 32 || WordGame.screenId == 21 || WordGame.screenId == 22 || WordGame.screenId == 23) {
                    // The panel is tested horizontally in content coordinates. Its lower half maps
                    // to "down" and its upper half to "up". For example, 4 rows of 10 pixels at
                    // originY 100 give "up" for y 100–119 and "down" for y 120–140.
                    int panelHeight = CloudPanel.rows*CloudPanel.tileHeight;
                    if (pX-WordGame.contentOffsetX >= CloudPanel.originX && pX-WordGame.contentOffsetX <= CloudPanel.originX+CloudPanel.columns*CloudPanel.tileWidth) {
                        if (pY >= CloudPanel.originY + (panelHeight >> 1) && pY <= CloudPanel.originY + panelHeight) {
                            InputFlags.downPressed = true;
                            InputFlags.pressed = true;
                        } else if (pY >= CloudPanel.originY && pY < CloudPanel.originY + (panelHeight >> 1)) {
                            InputFlags.upPressed = true;
                            InputFlags.pressed = true;
                        }
                    }
                    return;
                }
                else if (WordGame.state == 1) {
                    switch(GameMenu.screenState) {
                        case 1: {
                            int itemOffset = -1;
                            
                            // In menu screen 1, each band assigns an item offset. Later tests
                            // overwrite earlier ones, so where bands overlap the last one wins.
                            // The two input bands (offsets 3 and 4) shift down by footerY when
                            // useAccount is set, and they fire select at once.
                            if (pY >= GameMenu.listY + GameMenu.textBlockY && pY <= GameMenu.listY + GameMenu.textBlockY + GameMenu.lineHeight) {
                                itemOffset = 0;
                            }
                            if (pY >= GameMenu.listY + GameMenu.textBlockBottom && pY <= GameMenu.listY + GameMenu.textBlockBottom + GameMenu.lineHeight) {
                                itemOffset = 1;
                            }
                            if (pY >= GameMenu.listY+GameMenu.inputY+(GameMenu.useAccount? GameMenu.footerY : 0) && pY <= GameMenu.listY+GameMenu.inputY+(GameMenu.useAccount? GameMenu.footerY : 0)+GameMenu.blinkHeight) {
                                itemOffset = 3;
                                InputFlags.selectPressed = true;
                                InputFlags.pressed = true;
                            }
                            if (pY >= GameMenu.listY+GameMenu.secondInputY+(GameMenu.useAccount? GameMenu.footerY : 0) && pY <= GameMenu.listY+GameMenu.secondInputY+(GameMenu.useAccount? GameMenu.footerY : 0)+GameMenu.blinkHeight) {
                                itemOffset = 4;
                                InputFlags.selectPressed = true;
                                InputFlags.pressed = true;
                            }
                            if (pY >= GameMenu.listY + GameMenu.bottomY 
                            && pY <= GameMenu.listY + GameMenu.bottomY + GameMenu.lineHeight 
                            && GameMenu.useAccount) {
                                itemOffset = 2;
                            }
                            
                            // Tapping the item that already has focus activates it. Tapping
                            // another item only moves the focus.
                            if (itemOffset > -1) {
                                if (itemOffset == GameMenu.menuOffset) {
                                    InputFlags.selectPressed = true;
                                    InputFlags.pressed = true;
                                } else {
                                    GameMenu.menuOffset = itemOffset;
                                }
                            }
                            return;
                        }
                        case 7: {
                            // The header area ends twice the width of "W" above listY +
                            // effectHeight. A tap there maps to the left or right arrow depending
                            // on the screen half, switches to keyboard mode and starts effect
                            // animation 1001.
                            int effectOffset = GameMenu.menuFont.stringWidth("W") << 1;
                            if (pY < GameMenu.listY + (GameMenu.effectHeight-effectOffset)) {
                                if (pX < Screen.screenWidth/2) {
                                    InputFlags.leftArrowPressed = true;
                                    InputFlags.pressed = true;
                                } else {
                                    InputFlags.rightArrowPressed = true;
                                    InputFlags.pressed = true;
                                }
                                
                                GameMenu.effect.setAnimation(1001);
                                GameMenu.keyboardMode = true;
                                return;
                            }
                            
                            // The cell comes from integer division. For example, gridX 10,
                            // cellWidth 20 and pX 55 give column 2. A tap up to one cell left of
                            // the grid also divides to 0, so the pX >= gridX test below is still
                            // needed.
                            int col = (pX - WordGame.gridX)/WordGame.cellWidth;
                            int row = (pY - WordGame.gridY)/WordGame.cellHeight;
                            // In row 4 only column 0 can be tapped.
                            if (col > 0 && row == 4) {
                                return;
                            }
                            
                            // Accepts columns 0–7 and rows 0–4. A hit leaves keyboard mode, starts
                            // animation 1004 and fires select.
                            if (pX >= WordGame.gridX && pY >= WordGame.gridY && col <= 7 && row <= 4) {
                                GameMenu.cursorCol = col;
                                GameMenu.cursorRow = row;
                                GameMenu.keyboardMode = false;
                                GameMenu.effect.setAnimation(1004);
                                InputFlags.selectPressed = true;
                                InputFlags.pressed = true;
                            }
                            
                            return;
                        }
                        case 33: {
                            // The grid is 8 columns by 6 rows with strict outer bounds. Its cell
                            // index is row*8 + col.
                            int limitX = WordGame.gridX;
                            int limitWidth = limitX + (WordGame.cellWidth << 3);
                            int limitY = WordGame.gridY;
                            int limitHeight = limitY + WordGame.cellHeight * 6;
                            
                            if (pX > limitX && pX < limitWidth && pY > limitY && pY < limitHeight) {
                                int col = (pX - WordGame.gridX)/WordGame.cellWidth;
                                int row = (pY - WordGame.gridY)/WordGame.cellHeight;
                                if (col >= 8 || row >= 6 || col < 0 || row < 0) {
                                    return;
                                }

                                // && binds tighter than ||, so the limit is alphabet.length()+12
                                // when menuReady is set and alphabetEng.length()+12 otherwise. For
                                // example, 33 letters allow indexes 0–44, and row 5, column 5
                                // (index 45) is rejected.
                                if (GameMenu.menuReady && (row<<3)+col >= GameMenu.alphabet.length()+12 || !GameMenu.menuReady && (row<<3)+col >= GameMenu.alphabetEng.length()+12) {
                                    return;
                                }
                                
                                GameMenu.cursorCol = col;
                                GameMenu.cursorRow = row;
                                InputFlags.selectPressed = true;
                                InputFlags.pressed = true;
                            }

                            break;
                        }
                        case 25: {
                            // Taps on menu screen 25 set no flags.
                            break;
                        }
                        case 52: {
                            // The top half of the screen, including the middle line, maps to "up".
                            // The rest maps to "down".
                            if (pY <= Screen.screenHeight/2) {
                                InputFlags.upPressed = true;
                                InputFlags.pressed = true;
                            } else {
                                InputFlags.downPressed = true;
                                InputFlags.pressed = true;
                            }

                            break;
                        }
                        case 54:
                        case 55: {
                            int limitX = WordGame.gridX;
                            int limitWidth = limitX + (WordGame.cellWidth << 3);
                            int limitY = WordGame.gridY;
                            int limitHeight = limitY + WordGame.cellHeight * 6;
                            
                            if (pX > limitX && pX < limitWidth && pY > limitY && pY < limitHeight) {
                                int col = (pX - WordGame.gridX)/WordGame.cellWidth;
                                int row = (pY - WordGame.gridY)/WordGame.cellHeight;
                                // The same 8×6 grid, limited to the number of characters in
                                // keyboardSymbols.
                                int keyboardSymbolsLength = GameMenu.keyboardSymbols.length();
                                if (col < 8 && row < 6 && col >= 0 && row >= 0 && (row<<3)+col < keyboardSymbolsLength) {
                                    GameMenu.cursorCol = col;
                                    GameMenu.cursorRow = row;
                                    InputFlags.selectPressed = true;
                                    InputFlags.pressed = true;
                                }
                            }

                            break;
                        }
                        default:{
                            // The number of rows drawn is visibleRows when the list scrolls, or
                            // the full itemCount otherwise.
                            int listHeight = GameMenu.scrollable? GameMenu.visibleRows : GameMenu.itemCount;
                            if (pY >= GameMenu.getSelectedY() && pY <= GameMenu.getSelectedY() + GameMenu.menuFont.getLineHeight()) {
                                InputFlags.selectPressed = true;
                                InputFlags.pressed = true;
                            } else {
                                if (pY >= GameMenu.listY && pY <= GameMenu.listY + listHeight * GameMenu.menuFont.getLineHeight()) {
                                    // The tapped row is found by dividing by the line height. It
                                    // only selects if itemEnabled marks that row true. For
                                    // example, listY 50, line height 20 and pY 95 give row 2, so
                                    // with firstVisible 3 the selected index becomes 5, capped at
                                    // lastVisible.
                                    int selectedRow = (pY - GameMenu.listY) / GameMenu.menuFont.getLineHeight();
                                    if (selectedRow < GameMenu.itemEnabled.size() && (Boolean)GameMenu.itemEnabled.elementAt(selectedRow)) {
                                        GameMenu.selectedIndex = Math.min(selectedRow+GameMenu.firstVisible, GameMenu.lastVisible);
                                    }
                                }
                            }
                            
                            // Taps above the list map to "up" and taps below it map to "down",
                            // which lets the user scroll by tapping past either end.
                            if (pY < GameMenu.listY) {
                                InputFlags.upPressed = true;
                                InputFlags.pressed = true;
                            } else if (pY > GameMenu.listY + listHeight*GameMenu.menuFont.getLineHeight()) {
                                InputFlags.downPressed = true;
                                InputFlags.pressed = true;
                            }

                            break;
                        }
                    }
                    return;
                }
                else if (WordGame.onlineMode && WordGame.roundReady) {
                    int limitX = WordGame.gridX;
                    int limitY = WordGame.gridY;
                    int limitWidth = limitX + (WordGame.cellWidth << 3);
                    int limitHeight = limitY + 6*WordGame.cellHeight;
                    if (pX > limitX && pX < limitWidth && pY > limitY && pY < limitHeight) {
                        int col = (pX-WordGame.gridX)/WordGame.cellWidth;
                        int row = (pY-WordGame.gridY)/WordGame.cellHeight; 
                        // The in-round keyboard grid allows one index more than keyboardChars has
                        // characters, and it stores its cursor in WordGame instead of GameMenu.
                        if (col < 8 && row < 6 && col >= 0 && row >= 0 && (row<<3)+col < WordGame.keyboardChars.length()+1) {
                            WordGame.selectedCol = col;
                            WordGame.selectedRow = row;
                            InputFlags.selectPressed = true;
                            InputFlags.pressed = true;
                        }
                    }
                    return;
                }
            }
            else if (pX-WordGame.contentOffsetX < Scroller.left || pX-WordGame.contentOffsetX > Scroller.left+Scroller.width || pY < Scroller.top() || pY > Scroller.top()+Scroller.height) {
                // Outside the scroller's selection bar: pick the tapped row instead
                if ((pY-Scroller.originY)/Scroller.height < Scroller.itemCount && pY >= Scroller.originY) {
                    Scroller.selected = (pY-Scroller.originY)/Scroller.height;
                }
                return;
            }
            
            // Reached by taps inside the sector area on screen 2, and by taps on the scroller bar
            // on the screens excluded above.
            InputFlags.selectPressed = true;
            InputFlags.pressed = true;
        }
    }

    public static void handleBack() {
        // Screens 6 and 8 keep their pending flags on back. Every other screen clears all of them.
        switch(WordGame.screenId) {
            case 8:
            case 6:
                break;
            
            default: {
                InputFlags.reset();
                return;
            }
        }
    }
}
