/*
 * Draws every screen of a tile-based action game on a 176x208 MIDP canvas and turns key presses
 * into game-state changes. The GameLoop given to the constructor holds the shared state.
 * keyPressed switches on game.state to move the menu cursor, scroll text pages or change state; it
 * hands the keys of every other state to game.handleKeyPress and always ends with repaint. paint
 * switches on the same state to choose a drawing routine. The world view draws tiles, enemies or a
 * boss, the hero and the health bar from game's fields through drawSprite, which cuts cells out of
 * sprite sheets and mirrors them by clipping. The sheets for a level must be loaded with
 * loadImages before the world is drawn, and cursor, scrollOffset and pageKey are shared by all
 * menus and pages.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that is both the renderer and the key handler; it reads and writes GameLoop
 * fields directly instead of keeping its own copy of the game state.
 */
public class GameCanvas extends Canvas {
    // 游戏循环引用（用于获取游戏数据）
    GameLoop game;
    // MIDlet引用
    GameMIDlet midlet;
    // 显示对象
    Display display;
    // 文本表
    StringTable texts;
    // 屏幕宽度
    int width;
    // 屏幕高度
    int height;
    int originX;
    int originY;
    // 游戏键常量: Soft Key Right
    static final byte KEY_SOFT_RIGHT = -7;
    // 游戏键常量: Soft Key Left
    static final byte KEY_SOFT_LEFT = -6;
    // 游戏键常量: Fire
    static final byte KEY_FIRE = -5;
    // 游戏键常量: 上
    static final byte KEY_UP = -1;
    // 游戏键常量: 下
    static final byte KEY_DOWN = -2;
    // 游戏键常量: 左
    static final byte KEY_LEFT = -3;
    // 游戏键常量: 右
    static final byte KEY_RIGHT = -4;
    // 字体
    Font font;
    // 菜单光标
    int cursor;
    int counter;
    // 文本滚动起始行
    int scrollOffset;
    int pendingState;
    int spareFlag;
    // 图形：LOGO画面
    Image logoImage;
    // 图形：界面
    Image iconImage;
    // 图形：商店
    Image shopImage;
    // 图形：地图块
    Image blockImage;
    // 图形：角色
    Image heroImage;
    // 图形：背景
    Image backImage;
    // 图形：怪物1
    Image enemyImage;
    // 图形：怪物2
    Image enemy2Image;
    // 图形：P3
    Image p3Image;
    // 离屏缓冲图像
    Image buffer;
    /**
     * Holds the current splash picture only while drawSplash runs; it is set back to null right
     * after drawing.
     */
    Image splashImage;
    /**
     * Resource base names under /images/, indexed by game.introStep in drawSplash.
     */
    String[] splashImages;
    /**
     * Text-table key of the page being shown; keyPressed uses the length of that string array to
     * limit scrolling, so it must be set before a page state is entered.
     */
    String pageKey;

    // 地图块偏移X
    int tileOffsetX;
    // 地图块偏移Y
    int tileOffsetY;
    // 主地图起始列号
    int tileStartCol;
    // 主地图起始行号
    int tileStartRow;
    // 主地图结束列号
    int tileEndCol;
    int initialState;
    // 闪烁计时器
    int blinkTimer;
    // 商店物品名称 [阶段][0-5]
    String[][] shopItemNames;
    // 关卡名称
    String[] stageNames;

    /**
     * The constructor needs a GameLoop and a MIDlet whose display field is already set, because it
     * reads midlet.display and then loads the UI images.
     */
    public GameCanvas(GameLoop game, GameMIDlet midlet) {
        texts = new StringTable();
        // All layout coordinates in this class are fixed numbers for a 176x208 screen; the real
        // canvas size is never queried.
        width = 176;
        height = 208;
        originX = 64;
        originY = 102;
        font = Font.getDefaultFont();
        cursor = 0;
        counter = 0;
        scrollOffset = 0;
        pendingState = 0;
        spareFlag = 0;
        logoImage = null;
        iconImage = null;
        shopImage = null;
        blockImage = null;
        heroImage = null;
        backImage = null;
        enemyImage = null;
        enemy2Image = null;
        p3Image = null;
        buffer = null;
        splashImage = null;
        // Two entries, so drawSplash accepts only introStep 0 and 1.
        splashImages = new String[]{"mobile", "logo1"};
        pageKey = "";
        tileOffsetX = 0;
        tileOffsetY = 0;
        tileStartCol = 0;
        tileStartRow = 0;
        tileEndCol = 0;
        initialState = GameLoop.STATE_MAIN_MENU;
        blinkTimer = 0;
        // One row per shop tier, with six entries each, matching the six icon rows drawn by
        // drawShop; the number after each name is display text only, because prices come from
        // game.itemPrices.
        shopItemNames = new String[][] {
            {"铜剑　　200", "铁剑　　300", "硬皮甲　100", "铜甲　　200", "恢复剂　50", "圣水　　150"},
            {"银剑　　600", "骑士剑　800", "白银甲　400", "骑士甲　600", "恢复剂　50", "圣水　　150"},
            {"突击剑　1000", "英雄之剑1200", "黄金甲　800", "英雄之甲1000", "恢复剂　50", "圣水　　150"}
        };
        // Nine titles indexed by game.levelIndex in drawStageTitle, so levelIndex must stay in
        // 0..8 while that screen shows.
        stageNames = new String[]{"第一关", "第二关", "第三关", "第四关", "第五关", "第六关", "第七关", "第八关", "最终关"};
        this.game = game;
        this.midlet = midlet;
        display = midlet.display;
        // game is assigned above because level loads read game.hero; case 0 loads UI images
        // only.
        loadImages(0);
        // Full-screen mode hides the platform soft-key labels, which is why the drawing routines
        // paint their own labels near y 190.
        setFullScreenMode(true);
        // Requests a collection after the constructor's image loading; the JVM is free to ignore
        // the request.
        System.gc();
    }

    // 释放图形
    public void releaseImages() {
        // Only the per-level sheets are dropped. The logo, shop, icon and p3 images from case 0
        // stay loaded for the whole session.
        blockImage = null;
        heroImage = null;
        backImage = null;
        enemyImage = null;
        enemy2Image = null;
    }

    // 加载图形：0-UI 1-Level1 2-Level2 3-Level3 4-Level4 5-Level5 6-Level6 7-Level7 8-Level8 9-Level9 10-角色选择
    public void loadImages(int level) {
        // The old level sheets are released before the new ones are created, so both sets do not
        // have to be held in memory at once.
        releaseImages();
        // A failure in any createImage ends the case early. Fields loaded before the failure keep
        // their images, and the level fields after it stay null from releaseImages; the exception
        // is only printed.
        try {
            switch (level) {
            case 0: {
                    logoImage   = Image.createImage("/images/logo.png");
                    shopImage  = Image.createImage("/images/shop.png");
                    iconImage  = Image.createImage("/images/icon.png");
                    p3Image    = Image.createImage("/images/p3.png");
                    break;
                }

            // Levels 1 to 9 share block.png and the chosen hero sheet and differ in background and
            // enemy sheets; level 1 is the only one that uses back1.png.
            case 1: {
                    blockImage   = Image.createImage("/images/block.png");
                    // The hero sheet file is chosen by game.hero; hero 2 loads
                    // /images/hero2.png.
                    heroImage    = Image.createImage("/images/hero" + game.hero + ".png");
                    backImage    = Image.createImage("/images/back1.png");
                    enemyImage   = Image.createImage("/images/enemy11.png");
                    enemy2Image  = Image.createImage("/images/enemy12.png");
                    break;
                }

            case 2: {
                    blockImage   = Image.createImage("/images/block.png");
                    heroImage    = Image.createImage("/images/hero" + game.hero + ".png");
                    backImage    = Image.createImage("/images/back2.png");
                    enemyImage   = Image.createImage("/images/enemy11.png");
                    enemy2Image  = Image.createImage("/images/enemy12.png");
                    break;
                }

            // Boss levels 3, 6 and 9 load only enemyImage; enemy2Image stays null because drawBoss
            // draws only from enemyImage.
            case 3: {
                    blockImage   = Image.createImage("/images/block.png");
                    heroImage    = Image.createImage("/images/hero" + game.hero + ".png");
                    backImage    = Image.createImage("/images/back2.png");
                    enemyImage   = Image.createImage("/images/boss1.png");
                    break;
                }

            case 4: {
                    blockImage   = Image.createImage("/images/block.png");
                    heroImage    = Image.createImage("/images/hero" + game.hero + ".png");
                    backImage    = Image.createImage("/images/back3.png");
                    enemyImage   = Image.createImage("/images/enemy21.png");
                    enemy2Image  = Image.createImage("/images/enemy22.png");
                    break;
                }

            case 5: {
                    blockImage   = Image.createImage("/images/block.png");
                    heroImage    = Image.createImage("/images/hero" + game.hero + ".png");
                    backImage    = Image.createImage("/images/back3.png");
                    enemyImage   = Image.createImage("/images/enemy21.png");
                    enemy2Image  = Image.createImage("/images/enemy22.png");
                    break;
                }

            case 6: {
                    blockImage   = Image.createImage("/images/block.png");
                    heroImage    = Image.createImage("/images/hero" + game.hero + ".png");
                    backImage    = Image.createImage("/images/back3.png");
                    enemyImage   = Image.createImage("/images/boss2.png");
                    break;
                }

            case 7: {
                    blockImage   = Image.createImage("/images/block.png");
                    heroImage    = Image.createImage("/images/hero" + game.hero + ".png");
                    backImage    = Image.createImage("/images/back4.png");
                    enemyImage   = Image.createImage("/images/enemy31.png");
                    enemy2Image  = Image.createImage("/images/enemy32.png");
                    break;
                }

            case 8: {
                    blockImage   = Image.createImage("/images/block.png");
                    heroImage    = Image.createImage("/images/hero" + game.hero + ".png");
                    backImage    = Image.createImage("/images/back4.png");
                    enemyImage   = Image.createImage("/images/enemy31.png");
                    enemy2Image  = Image.createImage("/images/enemy32.png");
                    break;
                }

            case 9: {
                    blockImage   = Image.createImage("/images/block.png");
                    heroImage    = Image.createImage("/images/hero" + game.hero + ".png");
                    backImage    = Image.createImage("/images/back4.png");
                    enemyImage   = Image.createImage("/images/boss3.png");
                    break;
                }

            // The selection screen reuses heroImage for its full-screen picture, so a level must
            // be loaded again afterwards to get a real hero sheet back.
            case 10: {
                    heroImage    = Image.createImage("/images/select.png");
                    break;
                }
            }
        }
        catch (Exception e) {
            // Errors are only printed to the console; callers cannot tell that an image failed to
            // load.
            System.out.println(e);
        }
    }

    // 当切换回该页面时，该函数被触发
    protected void showNotify() {
        // When the canvas becomes visible again, any player mode except hurt or dead is reset to
        // idle, so a walk or attack mode set before the canvas was hidden is not resumed.
        if ((game.playerState != GameLoop.MODE_HURT) && (game.playerState != GameLoop.MODE_DEAD)) {
            game.playerState = GameLoop.MODE_IDLE;
        }

        // Play that was running when the canvas returns is shown paused rather than resumed at
        // once.
        if (game.state == GameLoop.STATE_PLAYING) {
            game.state = GameLoop.STATE_PAUSED;
        }
    }

    protected void hideNotify() {
        try {
            // Stopping the current sound may throw for a missing sound or a bad index; any
            // exception here is swallowed so the pause below still happens.
            game.sounds[game.currentSound].stop();
        } catch (Exception _ex) {}
        if (game.state == GameLoop.STATE_PLAYING) {
            game.state = GameLoop.STATE_PAUSED;
        }
    }
    
    public void keyPressed(int keyCode) {
        // Every case that ends with break handled skips the shared confirm check after the switch.
        // Only the high-score and about cases use a plain break, so fire and either soft key on
        // those screens fall through to the check and return to the main menu.
        handled: {
            switch (game.state) {
            // On the main menu, left and right cycle cursor through the m_main entries and wrap at
            // both ends; fire or the right soft key acts on the entry under the cursor.
            case GameLoop.STATE_MAIN_MENU:
                switch (keyCode) {
                case KEY_LEFT:
                case Canvas.KEY_NUM4:
                    cursor--;
                    if (cursor < 0) {
                        // Wraps to the last entry; with six entries, left from 0 gives 5.
                        cursor = texts.getStrings("m_main").length - 1;
                    }
                    break;

                case KEY_RIGHT:
                case Canvas.KEY_NUM6:
                    cursor++;
                    if (cursor > texts.getStrings("m_main").length - 1) {
                        cursor = 0;
                    }
                    break;

                case KEY_FIRE:
                case KEY_SOFT_RIGHT:
                    // The cursor index maps to actions 0..5. An index with no case falls through
                    // with no effect, but the screen is still repainted.
                    switch (cursor) {
                    case 0: // MENU_START
                        // Starting a new game resets the level and the score and goes to the
                        // stage-title screen with frameCounter at 0.
                        game.levelIndex = 0;
                        game.score = 0;
                        game.state = GameLoop.STATE_LEVEL_TITLE;
                        game.frameCounter = 0;
                        try {
                            // The menu sound is stopped; a failure to stop it is ignored.
                            game.sounds[game.currentSound].stop();
                        } catch (Exception _ex) {}
                        break;

                    case 1: // MENU_SETTINGS
                        game.state = GameLoop.STATE_SETTINGS;
                        break;

                    case 2: // MENU_HELP
                        cursor = 0;
                        game.state = GameLoop.STATE_HELP_MENU;
                        break;

                    case 3: // MENU_SCORES
                        game.state = GameLoop.STATE_HIGH_SCORES;
                        break;

                    case 4: // MENU_ABOUT
                        scrollOffset = 0;
                        pageKey = "t_about";
                        game.state = GameLoop.STATE_ABOUT;
                        break;

                    case 5: // MENU_QUIT
                        // High scores and the sound setting are saved before the MIDlet is
                        // destroyed.
                        game.saveHighScores();
                        game.saveSoundSetting();
                        midlet.destroyApp(true);
                        break;
                    }
                    break;
                }
                break handled;

            case GameLoop.STATE_SETTINGS:
                switch (keyCode) {
                case KEY_FIRE:
                case KEY_SOFT_LEFT:
                case KEY_SOFT_RIGHT:
                    // The sound setting is saved on leaving the settings screen. The return target
                    // depends on levelStarted, so settings opened from the in-game menu go back
                    // there.
                    game.saveSoundSetting();
                    if (game.levelStarted) {
                        game.state = GameLoop.STATE_GAME_MENU;
                    } else {
                        game.state = GameLoop.STATE_MAIN_MENU;
                        // Back at the main menu with sound off, any menu sound that is still
                        // playing is stopped.
                        if (!game.soundOn) {
                            try {
                                game.sounds[game.currentSound].stop();
                            } catch (Exception _ex) {}
                        }
                    }
                    break;

                case KEY_UP:
                case Canvas.KEY_NUM8:
                case KEY_DOWN:
                case Canvas.KEY_NUM2:
                    // All four vertical keys toggle the one setting, since soundOn has only two
                    // values.
                    game.soundOn = !game.soundOn;
                    break;
                }
                break handled;

            case GameLoop.STATE_HELP_MENU:
                switch (keyCode) {
                case KEY_SOFT_RIGHT:
                case KEY_FIRE:
                    // Each page starts at its first line; scrollOffset is shared by all text
                    // pages.
                    scrollOffset = 0;

                    // Each help entry sets both the page state and pageKey, so the title in paint
                    // and the scroll limit in keyPressed refer to the same text table.
                    switch (cursor) {
                    case 0: // 帮助
                        game.state = GameLoop.STATE_HELP_PAGE;
                        pageKey = "t_help";
                        break;

                    case 1: // 规则
                        game.state = GameLoop.STATE_RULES_PAGE;
                        pageKey = "t_rule";
                        break;

                    case 2: // 按键
                        game.state = GameLoop.STATE_KEYS_PAGE;
                        pageKey = "t_key";
                        break;

                    case 3: // 道具
                        game.state = GameLoop.STATE_ITEMS_PAGE;
                        pageKey = "t_item";
                        break;

                    case 4: // 客服
                        game.state = GameLoop.STATE_SERVICE_PAGE;
                        pageKey = "t_cs";
                        break;

                    case 5: // 商务
                        game.state = GameLoop.STATE_BUSINESS_PAGE;
                        pageKey = "t_buss";
                        break;
                    }
                    break;

                case KEY_RIGHT:
                case Canvas.KEY_NUM6:
                    // Moves the cursor right without wrapping and stops at index 3.
                    if (cursor < 3) {
                        cursor++;
                    }
                    break;

                case KEY_LEFT:
                case Canvas.KEY_NUM4:
                    if (cursor > 0) {
                        cursor--;
                    }
                    break;

                case KEY_SOFT_LEFT:
                    // Cursor 2 is the help entry in both the main menu and the in-game menu, so
                    // the parent menu comes back with help selected.
                    cursor = 2;
                    if (game.levelStarted) {
                        game.state = GameLoop.STATE_GAME_MENU;
                        // Any player mode other than idle or dead becomes idle on return to the
                        // in-game menu.
                        if ((game.playerState != GameLoop.MODE_IDLE) 
                            && (game.playerState != GameLoop.MODE_DEAD)) {
                            game.playerState = GameLoop.MODE_IDLE;
                        }
                    } else {
                        game.state = GameLoop.STATE_MAIN_MENU;
                    }
                    break;
                }
                break handled;

            case GameLoop.STATE_HIGH_SCORES:
                // Plain break: the shared check below handles fire and the soft keys here.
                break;

            case GameLoop.STATE_ABOUT:
                switch (keyCode) {
                case KEY_DOWN:
                case Canvas.KEY_NUM8:
                    // Stops at length - 5, so the last window shows the last five lines. With 8
                    // lines, scrollOffset stays within 0..3; with 5 or fewer lines it never moves.
                    if (scrollOffset < texts.getStrings(pageKey).length - 5) {
                        scrollOffset++;
                    }
                    break;

                case KEY_UP:
                case Canvas.KEY_NUM2:
                    if (scrollOffset > 0) {
                        scrollOffset--;
                    }
                    break;
                }
                break;

            case GameLoop.STATE_HELP_PAGE:
            case GameLoop.STATE_ITEMS_PAGE:
            case GameLoop.STATE_RULES_PAGE:
            case GameLoop.STATE_KEYS_PAGE:
            case GameLoop.STATE_SERVICE_PAGE:
            case GameLoop.STATE_BUSINESS_PAGE:
                switch (keyCode) {
                case KEY_DOWN:
                case Canvas.KEY_NUM8:
                    if (scrollOffset < texts.getStrings(pageKey).length - 5) {
                        scrollOffset++;
                    }
                    break;

                case KEY_UP:
                case Canvas.KEY_NUM2:
                    if (scrollOffset > 0) {
                        scrollOffset--;
                    }
                    break;

                case KEY_SOFT_RIGHT:
                case KEY_FIRE:
                case KEY_SOFT_LEFT:
                    // Fire and both soft keys return from any text page to the help menu.
                    game.state = GameLoop.STATE_HELP_MENU;
                    break;
                }
                break handled;

            case GameLoop.STATE_GAME_MENU:
                switch (keyCode) {
                case KEY_LEFT:
                case Canvas.KEY_NUM4:
                    cursor--;
                    if (cursor < 0) {
                        // Wraps over the m_game entries in the same way the main menu wraps over
                        // m_main.
                        cursor = texts.getStrings("m_game").length - 1;
                    }
                    break;

                case KEY_RIGHT:
                case Canvas.KEY_NUM6:
                    cursor++;
                    if (cursor > texts.getStrings("m_game").length - 1) {
                        cursor = 0;
                    }
                    break;

                // The left soft key resumes play without looking at the cursor.
                case KEY_SOFT_LEFT:
                    game.state = GameLoop.STATE_PLAYING;
                    break;

                case KEY_FIRE:
                case KEY_SOFT_RIGHT:
                    scrollOffset = 0;
                    switch (cursor) {
                    case 0: // GAME_BACK
                        game.state = GameLoop.STATE_PLAYING;
                        break;

                    case 1: // GAME_SETTINGS
                        game.state = GameLoop.STATE_SETTINGS;
                        break;

                    case 2: // GAME_HELP
                        cursor = 0;
                        game.state = GameLoop.STATE_HELP_MENU;
                        break;

                    case 3: // GAME_MAIN
                        // Leaving to the main menu records the score in the high-score list and
                        // clears levelStarted, so settings and help then return to the main menu
                        // instead of the game menu.
                        game.insertHighScore();
                        cursor = 0;
                        game.levelStarted = false;
                        game.state = GameLoop.STATE_MAIN_MENU;
                        break;

                    case 4: // GAME_QUIT
                        game.insertHighScore();
                        game.saveHighScores();
                        game.saveSoundSetting();
                        // Unlike quitting from the main menu, this path records the current score
                        // first and then calls notifyDestroyed directly.
                        midlet.notifyDestroyed();
                        break;
                    }
                    break;
                }
                break handled;

            case GameLoop.STATE_GAME_OVER:
                switch (keyCode) {
                case KEY_SOFT_LEFT:
                    // The left soft key goes straight to the main menu.
                    game.state = GameLoop.STATE_MAIN_MENU;
                    break;

                case KEY_FIRE:
                case KEY_SOFT_RIGHT:
                    switch (cursor) {
                    case 0: // OVER_RETRY
                        // frameCounter is reset before the loading state starts, as it is on every
                        // path that begins a level.
                        game.frameCounter = 0;
                        // Retry sets score to game.retryScore and reloads through the loading
                        // state.
                        game.score = game.retryScore;
                        game.state = GameLoop.STATE_LOADING;
                        break;

                    case 1: // OVER_MAIN
                        game.insertHighScore();
                        cursor = 0;
                        game.frameCounter = 0;
                        game.score = 0;
                        game.levelStarted = false;
                        game.state = GameLoop.STATE_MAIN_MENU;
                        break;

                    case 2: // OVER_QUIT
                        game.insertHighScore();
                        game.saveHighScores();
                        game.saveSoundSetting();
                        midlet.notifyDestroyed();
                        break;
                    }
                    break;

                case KEY_LEFT:
                case Canvas.KEY_NUM4:
                    cursor--;
                    if (cursor < 0) {
                        // The game-over menu has three fixed entries, so the cursor wraps over
                        // 0..2 without reading a string table.
                        cursor = 2;
                    }
                    break;

                case KEY_RIGHT:
                case Canvas.KEY_NUM6:
                    cursor++;
                    if (cursor > 2) {
                        cursor = 0;
                    }
                    break;
                }
                break handled;

            default:
                // Play, pause, shop, story, hero selection and every other state not listed above
                // pass keys to the game logic.
                game.handleKeyPress(keyCode);
                break handled;
            }

            // 排行榜和关于页面：确定或返回键回到主菜单
            if ((keyCode == KEY_SOFT_RIGHT) 
                || (keyCode == KEY_FIRE) || (keyCode == KEY_SOFT_LEFT)) {
                game.state = GameLoop.STATE_MAIN_MENU;
            }
        }
        // Each key press asks for a repaint, even when the key changed nothing.
        repaint();
    }

    protected void keyReleased(int keyCode) {
        // Releases go to the game logic whatever the state, so a held movement key can end even
        // while a menu shows.
        game.handleKeyRelease(keyCode);
    }
    
    // 绘制画面
    protected void paint(Graphics g) {
        // g1 keeps the screen Graphics so the buffer can be copied onto it at the end.
        Graphics g1 = g;
        if (buffer != null) {
            // When buffer is set, all drawing goes to it; otherwise it goes straight to the
            // screen.
            g = buffer.getGraphics();
        }
        
        switch (game.state) {
        case GameLoop.STATE_INTRO:
            drawSplash(g);
            break;

        case GameLoop.STATE_LOADING:
            g.setColor(0x000000);
            g.fillRect(0, 0, width, height);
            g.setColor(0xffffff);
            // Centring uses (width - textWidth) >> 1 because shift binds looser than minus; a
            // 36-pixel string starts at x 70.
            g.drawString("读取中", 
                width - font.stringWidth("读取中") >> 1, 56, 0);
            break;

        case GameLoop.STATE_MAIN_MENU:
            // The title argument is passed to drawMenu, which shows only the item under the
            // cursor.
            drawMenu(g, texts.getString("n_main"), 
                texts.getStrings("m_main"));
            break;

        case GameLoop.STATE_GAME_MENU:
            drawMenu(g, texts.getString("n_game"), 
                texts.getStrings("m_game"));
            break;

        case GameLoop.STATE_GAME_OVER:
            drawMenu(g, texts.getString("n_over"), 
                texts.getStrings("m_over"));
            break;

        case GameLoop.STATE_SETTINGS:
            drawSettings(g);
            break;

        case GameLoop.STATE_HIGH_SCORES:
            drawHighScores(g);
            break;

        case GameLoop.STATE_HELP_MENU:
            // Page titles reuse the menu labels whose index opened them: m_main 2 for help and 4
            // for about, and m_help 0 to 5 for the help pages.
            drawMenu(g, texts.getStringAt("m_main", 2), 
                texts.getStrings("m_help"));
            break;

        case GameLoop.STATE_ABOUT:
            drawTextPage(g, texts.getStringAt("m_main", 4), 
                texts.getStrings("t_about"));
            break;

        case GameLoop.STATE_HELP_PAGE:
            drawHelpPage(g, texts.getStringAt("m_help", 0), 
                texts.getStrings("t_help"));
            break;

        case GameLoop.STATE_ITEMS_PAGE:
            drawHelpPage(g, texts.getStringAt("m_help", 3), 
                texts.getStrings("t_item"));
            break;

        case GameLoop.STATE_RULES_PAGE:
            drawHelpPage(g, texts.getStringAt("m_help", 1), 
                texts.getStrings("t_rule"));
            break;

        case GameLoop.STATE_KEYS_PAGE:
            drawHelpPage(g, texts.getStringAt("m_help", 2), 
                texts.getStrings("t_key"));
            break;

        case GameLoop.STATE_BUSINESS_PAGE:
            drawTextPage(g, texts.getStringAt("m_help", 5), 
                texts.getStrings("t_buss"));
            break;

        case GameLoop.STATE_SERVICE_PAGE:
            drawTextPage(g, texts.getStringAt("m_help", 4), 
                texts.getStrings("t_cs"));
            break;

        case GameLoop.STATE_PLAYING:
            drawGameWorld(g);
            break;

        case GameLoop.STATE_PAUSED:
            drawGameWorld(g);
            // The pause label is drawn on top of a full world frame, so the frozen scene stays
            // visible.
            g.setColor(0xffffff);
            g.drawString("暂停", 80, 98, 0);
            break;

        case GameLoop.STATE_STAGE_DONE:
            drawStageClear(g, false);
            break;

        case GameLoop.STATE_STORY:
            drawStory(g, true);
            break;

        case GameLoop.STATE_LEVEL_TITLE:
            drawStageTitle(g);
            break;

        case GameLoop.STATE_ENDING:
            drawStory(g, false);
            break;

        case GameLoop.STATE_SHOP:
            // The shop is an overlay drawn after the world, so the level stays visible behind it.
            drawGameWorld(g);
            drawShop(g);
            break;

        case GameLoop.STATE_HERO_SELECT:
            drawSelect(g);
            break;
        }

        // Clears a 20-pixel strip below the 208-pixel layout height on every frame.
        g.setColor(0x000000);
        g.fillRect(0, 208, 176, 20);
        if (g != g1) {
            // Copies the finished frame in one step when a back buffer is in use.
            g1.drawImage(buffer, 0, 0, 0);
        }
    }

    /**
     * Fills the screen white and centres the splash picture chosen by game.introStep.
     */
    public void drawSplash(Graphics g) {
        try {
            // The splash image is loaded on every paint and dropped right after drawing.
            // game.introStep indexes splashImages, so it must be 0 or 1.
            splashImage = Image.createImage("/images/" + splashImages[game.introStep] + ".png");
        }
        catch (Exception e) {
            System.out.println(e);
        }

        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);
        // Anchor 3 is HCENTER|VCENTER, so the picture's centre sits at the screen centre, 88 and
        // 104.
        g.drawImage(splashImage, width >> 1, height >> 1, 3);
        splashImage = null;
        System.gc();
    }

    // 绘制图片的一块区域：flip为0时原样，8192时水平翻转，16384时垂直翻转
    void drawSprite(Graphics g, int x, int y, Image image, 
        int clipX, int clipY, int clipW, int clipH, int flip) {
        int screenX = g.getClipWidth();
        int screenY = g.getClipHeight();
        // Flip 0 clips to the target rectangle and shifts the whole sheet so that the cell at
        // clipX,clipY lands at x,y.
        if (flip == 0) {
            g.setClip(x, y, clipW, clipH);
            g.drawImage(image, x - clipX, y - clipY, 0);
        }
        else if (flip == 8192) {
            // Horizontal mirroring draws one column per call. At column i the sheet is placed so
            // that screen column x+i shows sheet column clipX+clipW-1-i; with clipX 0 and clipW
            // 14, column x shows sheet column 13 and column x+13 shows column 0. This costs clipW
            // drawImage calls.
            for (int i = 0; i < clipW; i++) {
                g.setClip(x + i, y, 1, clipH);
                g.drawImage(image, x + i - clipX - clipW + i + 1, y - clipY, 0);
            }
        }
        else if (flip == 16384) {
            // The vertical mirror uses the same trick with rows: screen row y+j shows sheet row
            // clipY+clipH-1-j.
            for (int j = 0; j < clipH; j++) {
                g.setClip(x, y + j, clipW, 1);
                g.drawImage(image, x - clipX, y + j * 2 - clipY - clipH + 1, 0);
            }
        }

        // Resets the clip so that later drawing is not confined to the last cell.
        g.setClip(0, 0, screenX, screenY);
    }

    protected void drawSoftKeys(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        // The menu screens use logoImage as their full background; it is drawn after the black
        // fill, so any area the logo does not cover stays black.
        g.drawImage(logoImage, 0, 0, 0);
        g.setColor(0xffffff);
        g.drawString("确定", 135, 190, 0);
        // Only the main menu has no back label, because it has nowhere to go back to.
        if (game.state != GameLoop.STATE_MAIN_MENU) {
            g.drawString("返回", 4, 190, 0);
        }
    }

    protected void drawDialogFrame(Graphics g) {
        g.setColor(0x000000);
        // Dialog box of 156x148 pixels at 10,40, filled black and then outlined white, used by the
        // settings, high-score and text pages.
        g.fillRect(10, 40, 156, 148);
        g.setColor(0xffffff);
        g.drawRect(10, 40, 156, 148);
        g.drawString("返回", 4, 190, 0);
        g.drawString("确定", 135, 190, 0);
    }

    protected void drawMenu(Graphics g, String title, String[] items) {
        drawSoftKeys(g);
        // The left arrow is the 14x7 top-left cell of iconImage drawn mirrored; the right arrow at
        // x 126 is the whole icon image drawn as is.
        drawSprite(g, 36, 130, iconImage, 0, 0, 14, 7, 8192);
        g.drawImage(iconImage, 126, 130, 0);
        g.setColor(0x000000);
        // Blanks the area between the arrows before the current item is drawn, so a shorter label
        // leaves no leftover pixels from a longer one.
        g.fillRect(52, 124, 72, 22);
        g.setColor(0xffffff);
        // Only the entry under cursor is drawn, so cursor must be a valid index into items for
        // whichever menu is shown.
        g.drawString(items[cursor], width - font.stringWidth(items[cursor]) >> 1, 126, 0);
    }

    protected void drawHighScores(Graphics g) {
        drawDialogFrame(g);
        String s = texts.getStringAt("m_main", 3);
        g.setColor(0xffffff);
        g.drawString(s, width - font.stringWidth(s) >> 1, 70, 0);
        // Reads game.highScores[0] to [4], so that array needs at least five entries; the rows are
        // 18 pixels apart from y 85.
        for (int j = 0; j < 5; j++) {
            g.drawString("No." + (j + 1) + "    " + game.highScores[j], 40, 85 + 18 * j, 0);
        }
    }

    protected void drawSettings(Graphics g) {
        String[] s = texts.getStrings("m_set");
        drawDialogFrame(g);
        String s1 = texts.getStringAt("m_main", 1);
        g.setColor(0xffffff);
        g.drawString(s1, width - font.stringWidth(s1) >> 1, 70, 0);
        // The marker sits at y 92 when sound is on and at 112 (0x70) when it is off, 4 and 6
        // pixels below the option rows at y 88 and 106.
        int j = 0x70;
        if (game.soundOn) {
            j = 92;
        }
        g.drawImage(iconImage, 40, j, 0);
        g.setColor(0xffffff);
        // Each option is centred on its own width; the rows are 18 pixels apart.
        for (int k = 0; k < s.length; k++) {
            g.drawString(s[k], width - font.stringWidth(s[k]) >> 1, 88 + 18 * k, 0);
        }
    }

    protected void drawHelpPage(Graphics g, String title, String[] text) {
        drawDialogFrame(g);
        g.setColor(0xffffff);
        g.drawString(title, width - font.stringWidth(title) >> 1, 57, 0);
        // The window end is clamped to the text length, so a page shorter than five lines draws
        // only the lines it has.
        int j = scrollOffset + 5;
        if (j > text.length) {
            j = text.length;
        }

        // The visible lines are drawn at y 80, 100, 120, 140 and 160, whatever scrollOffset is.
        for (int k = scrollOffset; k < j; k++) {
            g.drawString(text[k], width - font.stringWidth(text[k]) >> 1, 80 + 20 * (k - scrollOffset), 0);
        }
    }

    /**
     * Same layout and scroll window as drawHelpPage; paint uses this one for the about, service
     * and business pages.
     */
    protected void drawTextPage(Graphics g, String title, String[] text) {
        drawDialogFrame(g);
        g.setColor(0xffffff);
        g.drawString(title, width - font.stringWidth(title) >> 1, 57, 0);
        int j = scrollOffset + 5;
        if (j > text.length) {
            j = text.length;
        }

        for (int k = scrollOffset; k < j; k++) {
            g.drawString(text[k], width - font.stringWidth(text[k]) >> 1, 80 + 20 * (k - scrollOffset), 0);
        }
    }

    /**
     * Draws only a short fixed string centred at y 56 and fills nothing, so whatever the buffer or
     * screen already holds stays around it.
     */
    protected void drawStageClear(Graphics g, boolean unused) {
        String s = "\u8FC7\u5173";
        g.setColor(0xffffff);
        // Plain division gives the same centring as the shift form used elsewhere.
        g.drawString(s, (width - font.stringWidth(s)) / 2, 56, 0);
    }

    protected void drawStory(Graphics g, boolean unused) {
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        g.setColor(0xffffff);
        // The story text comes from the text table's story rows; the 9 is passed straight to
        // getStringRows.
        String[] s = texts.getStringRows("story", 9);

        for (int j = 0; j < s.length; j++) {
            g.drawString(s[j], width - font.stringWidth("\u4E00\u4E8C\u4E09\u56DB\u4E94\u516D\u4E03\u516B") >> 1, 208 - game.frameCounter * 2 + j * 18, 0);
        }
    }
    
    // 绘制游戏世界：地图块、角色、敌人、HUD
    protected void drawGameWorld(Graphics g) {
        g.setColor(0x000000);
        // The background image is drawn at 0,0 without scrolling; only the tiles and sprites move
        // with the view.
        g.drawImage(backImage, 0, 0, 0);

        int row;
        int col;
        // Thirteen rows of 16 pixels fill the 208-pixel height; the columns run from tileStartCol
        // to tileEndCol inclusive.
        for (row = 0; row < 13; row++) {
            for (col = tileStartCol; col < tileEndCol + 1; col++) {
                // tileMap is indexed [column][row], and 0 means empty; any other value v draws
                // block cell v - 1.
                int value = game.tileMap[col][row];
                if (value != 0) {
                    // (col - tileStartCol) << 4 turns the column into pixels, since minus binds
                    // tighter than shift; with tileStartCol 5, column 7 is drawn at tileOffsetX +
                    // 32. Tile rows ignore tileOffsetY.
                    drawBlock(g, tileOffsetX + (col - tileStartCol << 4), 
                        row << 4, value - 1);
                }
            }
        }

        // On levels 3, 6 and 9 only the boss in enemies[0] is drawn; these are the levels for
        // which loadImages loads a boss sheet.
        switch (game.levelIndex + 1) {
        case 3:
        case 6:
        case 9:
            drawBoss(g);
            break;
        default:
            // An enemy whose slot 0 is 0 is skipped, so slot 0 acts as the alive flag.
            for (int enemyIdx = 0; enemyIdx < game.enemies.length; enemyIdx++) {
                if (game.enemies[enemyIdx][0] != 0) {
                    drawEnemy(g, enemyIdx);
                }
            }
            break;
        }

        // The hero's screen position is built from its tile cell relative to the view start, plus
        // pixelOffset on x and blockedFlag on y.
        drawHero(g, tileOffsetX + (game.tileCol - tileStartCol << 4) + game.pixelOffset, 
            tileOffsetY + (game.tileRow - tileStartRow << 4) + game.blockedFlag, game.hero);
        // A negative health is written back as 0 in the game state, so the bar width is never
        // negative.
        if (game.health < 0) {
            game.health = 0;
        }
        g.setColor(0xff0000);
        // The bar is health / 2 pixels wide; health 60 gives 30 pixels, and health 100 gives 50,
        // which fills the 51-wide outline drawn below.
        g.fillRoundRect(5, 5, game.health / 2, 5, 2, 2);
        g.setColor(0xffffff);
        g.drawString(Integer.toString(game.score), 120, 4, 0);
        // Below 25 health, blinkTimer runs 1, 2, 3, 0 and the outline turns yellow on values 2 and
        // 3, so it flashes on half the frames. Otherwise the outline keeps the white set for the
        // score.
        if (game.health < 25) {
            blinkTimer++;
            blinkTimer %= 4;
            if (blinkTimer > 1) {
                g.setColor(0xffff00);
            }
        }

        g.drawRoundRect(4, 4, 51, 6, 2, 2);
    }

    /**
     * Block sheets are 4 cells wide with 16-pixel cells: index 6 gives column 6 mod 4 = 2 and row
     * 6 / 4 = 1, so the cell is at 32,16.
     */
    protected void drawBlock(Graphics g, int x, int y, int index) {
        drawSprite(g, x, y, blockImage,
            (index - (index >> 2 << 2)) << 4, index >> 2 << 4, 
            16, 16, 0);
    }
    
    /**
     * Hero frames are 32x32 on heroImage. facingLeft draws the sheet as is at x - 16; the other
     * direction mirrors it at x. The jumping and non-jumping branches differ only in states 0
     * to 2. Animation frames outside the listed cases draw nothing.
     */
    protected void drawHero(Graphics g, int x, int y, int hero) {
        // While jumping, idle and walking share the single cell at 32,64 and only the facing
        // changes. Attack, hurt and dead use the same cells as on the ground.
        if (game.jumping) {
            switch (game.playerState) {
            // The idle pose uses facingLeft, while the walk modes get their direction from the
            // mode itself.
            case GameLoop.MODE_IDLE:
                if (game.facingLeft) {
                    drawSprite(g, x - 16, y, heroImage, 32, 64, 32, 32, 0);
                } else {
                    drawSprite(g, x, y, heroImage, 32, 64, 32, 32, 8192);
                }
                break;

            case GameLoop.MODE_WALK_LEFT:
                drawSprite(g, x - 16, y, heroImage, 32, 64, 32, 32, 0);
                break;

            case GameLoop.MODE_WALK_RIGHT:
                drawSprite(g, x, y, heroImage, 32, 64, 32, 32, 8192);
                break;

            // The number of attack frames differs per hero: hero 1 draws frames 0 and 1, hero 3
            // frames 0 to 3, and hero 2 frames 0 to 5.
            case GameLoop.MODE_ATTACK:
                switch (game.hero) {
                case 1:
                    if (game.facingLeft) {
                        switch (game.animFrame) {
                        case 0:
                            drawSprite(g, x - 16, y, heroImage, 0, 32, 32, 32, 0);
                            break;
                        case 1:
                            drawSprite(g, x - 16, y, heroImage, 32, 32, 32, 32, 0);
                            break;
                        }
                    } else {
                        switch (game.animFrame) {
                        case 0:
                            drawSprite(g, x, y, heroImage, 0, 32, 32, 32, 8192);
                            break;
                        case 1:
                            drawSprite(g, x, y, heroImage, 32, 32, 32, 32, 8192);
                            break;
                        }
                    }
                    break;

                case 2:
                    if (game.facingLeft) {
                        switch (game.animFrame) {
                        case 0:
                        case 1:
                        case 2:
                            // Hero 2 uses wider frames of 38 and 48 pixels, shifted 22 and
                            // 32 left, so the right edge stays at x + 16 like the 32-pixel frames.
                            drawSprite(g, x - 22, y, heroImage, 0, 32, 38, 32, 0);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            drawSprite(g, x - 32, y, heroImage, 0, 96, 48, 32, 0);
                            break;
                        }
                    } else {
                        switch (game.animFrame) {
                        case 0:
                        case 1:
                        case 2:
                            drawSprite(g, x, y, heroImage, 0, 32, 38, 32, 8192);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            drawSprite(g, x, y, heroImage, 0, 96, 48, 32, 8192);
                            break;
                        }
                    }
                    break;

                case 3:
                    if (game.facingLeft) {
                        switch (game.animFrame) {
                        case 0:
                        case 1:
                            drawSprite(g, x - 16, y, heroImage, 0, 32, 32, 32, 0);
                            break;
                        case 2:
                        case 3:
                            drawSprite(g, x - 16, y, heroImage, 32, 32, 32, 32, 0);
                            break;
                        }
                    } else {
                        switch (game.animFrame) {
                        case 0:
                        case 1:
                            drawSprite(g, x, y, heroImage, 0, 32, 32, 32, 8192);
                            break;
                        case 2:
                        case 3:
                            drawSprite(g, x, y, heroImage, 32, 32, 32, 32, 8192);
                            break;
                        }
                    }
                    break;
                }
                break;

            case GameLoop.MODE_HURT:
                if (game.facingLeft) {
                    drawSprite(g, x - 16, y, heroImage, 64, 32, 32, 32, 0);
                } else {
                    drawSprite(g, x, y, heroImage, 64, 32, 32, 32, 8192);
                }
                break;

            case GameLoop.MODE_DEAD:
                // animFrame % 4 > 1 draws the dead pose only on frames 2 and 3 of every 4, which
                // makes it flicker.
                if (game.animFrame % 4 > 1) {
                    if (game.facingLeft) {
                        drawSprite(g, x - 16, y, heroImage, 0, 64, 32, 32, 0);
                    } else {
                        drawSprite(g, x, y, heroImage, 0, 64, 32, 32, 8192);
                    }
                }
                break;
            }
        } else {
            switch (game.playerState) {
            case GameLoop.MODE_IDLE:
                if (game.facingLeft) {
                    drawSprite(g, x - 16, y, heroImage, 0, 0, 32, 32, 0);
                } else {
                    drawSprite(g, x, y, heroImage, 0, 0, 32, 32, 8192);
                }
                break;

            case GameLoop.MODE_WALK_LEFT:
                // The walk cycle shows cells 32, 0, 64 and 0 on frames 0 to 3, so the standing
                // cell comes back between the two stride cells.
                switch (game.animFrame) {
                case 0:
                    drawSprite(g, x - 16, y, heroImage, 32, 0, 32, 32, 0);
                    break;
                case 1:
                    drawSprite(g, x - 16, y, heroImage, 0, 0, 32, 32, 0);
                    break;
                case 2:
                    drawSprite(g, x - 16, y, heroImage, 64, 0, 32, 32, 0);
                    break;
                case 3:
                    drawSprite(g, x - 16, y, heroImage, 0, 0, 32, 32, 0);
                    break;
                }
                break;

            case GameLoop.MODE_WALK_RIGHT:
                switch (game.animFrame) {
                case 0:
                    drawSprite(g, x, y, heroImage, 32, 0, 32, 32, 8192);
                    break;
                case 1:
                    drawSprite(g, x, y, heroImage, 0, 0, 32, 32, 8192);
                    break;
                case 2:
                    drawSprite(g, x, y, heroImage, 64, 0, 32, 32, 8192);
                    break;
                case 3:
                    drawSprite(g, x, y, heroImage, 0, 0, 32, 32, 8192);
                    break;
                }
                break;

            case GameLoop.MODE_ATTACK:
                switch (game.hero) {
                case 1:
                    if (game.facingLeft) {
                        switch (game.animFrame) {
                        case 0:
                            drawSprite(g, x - 16, y, heroImage, 0, 32, 32, 32, 0);
                            break;
                        case 1:
                            drawSprite(g, x - 16, y, heroImage, 32, 32, 32, 32, 0);
                            break;
                        }
                    } else {
                        switch (game.animFrame) {
                        case 0:
                            drawSprite(g, x, y, heroImage, 0, 32, 32, 32, 8192);
                            break;
                        case 1:
                            drawSprite(g, x, y, heroImage, 32, 32, 32, 32, 8192);
                            break;
                        }
                    }
                    break;

                case 2:
                    if (game.facingLeft) {
                        switch (game.animFrame) {
                        case 0:
                        case 1:
                        case 2:
                            drawSprite(g, x - 22, y, heroImage, 0, 32, 38, 32, 0);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            drawSprite(g, x - 32, y, heroImage, 0, 96, 48, 32, 0);
                            break;
                        }
                    } else {
                        switch (game.animFrame) {
                        case 0:
                        case 1:
                        case 2:
                            drawSprite(g, x, y, heroImage, 0, 32, 38, 32, 8192);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            drawSprite(g, x, y, heroImage, 0, 96, 48, 32, 8192);
                            break;
                        }
                    }
                    break;

                case 3:
                    if (game.facingLeft) {
                        switch (game.animFrame) {
                        case 0:
                        case 1:
                            drawSprite(g, x - 16, y, heroImage, 0, 32, 32, 32, 0);
                            break;
                        case 2:
                        case 3:
                            drawSprite(g, x - 16, y, heroImage, 32, 32, 32, 32, 0);
                            break;
                        }
                    } else {
                        switch (game.animFrame) {
                        case 0:
                        case 1:
                            drawSprite(g, x, y, heroImage, 0, 32, 32, 32, 8192);
                            break;
                        case 2:
                        case 3:
                            drawSprite(g, x, y, heroImage, 32, 32, 32, 32, 8192);
                            break;
                        }
                    }
                    break;
                }
                break;

            case GameLoop.MODE_HURT:
                if (game.facingLeft) {
                    drawSprite(g, x - 16, y, heroImage, 64, 32, 32, 32, 0);
                } else {
                    drawSprite(g, x, y, heroImage, 64, 32, 32, 32, 8192);
                }
                break;

            case GameLoop.MODE_DEAD:
                if (game.animFrame % 4 > 1) {
                    if (game.facingLeft) {
                        drawSprite(g, x - 16, y, heroImage, 0, 64, 32, 32, 0);
                    } else {
                        drawSprite(g, x, y, heroImage, 0, 64, 32, 32, 8192);
                    }
                }
                break;
            }
        }
    }
    
    // 敌人：类型1、4、6使用怪物2图形，其余使用怪物1图形
    protected void drawEnemy(Graphics g, int idx) {
        // Slot 1 is the enemy type and picks the sheet and the state-3 animation. Slot 3 is the
        // action, slot 4 the facing for actions 3 to 5, and slot 7 the animation frame.
        switch (game.enemies[idx][1]) {
        case 1: {
            // Slots 5 and 6 hold world pixel positions; subtracting the view start in pixels gives
            // screen space. With tileStartCol 5 and tileOffsetX 0, an enemy at x 100 is drawn at
            // 20.
            int ex = game.enemies[idx][5] - (tileStartCol << 4) + tileOffsetX;
            int ey = game.enemies[idx][6] - (tileStartRow << 4) + tileOffsetY;
            // Actions 1 and 2 carry their own direction: action 1 draws the sheet as is at ex -
            // 16, and action 2 draws it mirrored at ex.
            switch (game.enemies[idx][3]) {
            case 1:
                // Frames 1 and 3 share the cell at 64, giving a four-step walk through cells 0,
                // 64, 32 and 64.
                switch (game.enemies[idx][7]) {
                case 0:
                    drawSprite(g, ex - 16, ey, enemy2Image, 0, 0, 32, 32, 0);
                    break;
                case 1:
                case 3:
                    drawSprite(g, ex - 16, ey, enemy2Image, 0x40, 0, 32, 32, 0);
                    break;
                case 2:
                    drawSprite(g, ex - 16, ey, enemy2Image, 0x20, 0, 32, 32, 0);
                    break;
                }
                break;

            case 2:
                switch (game.enemies[idx][7]) {
                case 0:
                    drawSprite(g, ex, ey, enemy2Image, 0, 0, 32, 32, 0x2000);
                    break;
                case 1:
                case 3:
                    drawSprite(g, ex, ey, enemy2Image, 0x40, 0, 32, 32, 0x2000);
                    break;
                case 2:
                    drawSprite(g, ex, ey, enemy2Image, 0x20, 0, 32, 32, 0x2000);
                    break;
                }
                break;

            // For this type, action 3 shows one still cell whatever the frame.
            case 3:
                if (game.enemies[idx][4] == 0) {
                    drawSprite(g, ex - 16, ey, enemy2Image, 0x20, 32, 32, 32, 0);
                } else {
                    drawSprite(g, ex, ey, enemy2Image, 0x20, 32, 32, 32, 0x2000);
                }
                break;

            case 4:
                if (game.enemies[idx][4] == 0) {
                    drawSprite(g, ex - 16, ey, enemy2Image, 0x40, 32, 32, 32, 0);
                } else {
                    drawSprite(g, ex, ey, enemy2Image, 0x40, 32, 32, 32, 0x2000);
                }
                break;

            case 5:
                if (game.enemies[idx][4] == 0) {
                    drawSprite(g, ex - 16, ey, enemy2Image, 0, 0x40, 32, 32, 0);
                } else {
                    drawSprite(g, ex, ey, enemy2Image, 0, 0x40, 32, 32, 0x2000);
                }
                break;
            }
            break;
        }

        case 4:
        case 6: {
            int ex = game.enemies[idx][5] - (tileStartCol << 4) + tileOffsetX;
            int ey = game.enemies[idx][6] - (tileStartRow << 4) + tileOffsetY;
            switch (game.enemies[idx][3]) {
            case 1:
                switch (game.enemies[idx][7]) {
                case 0:
                    drawSprite(g, ex - 16, ey, enemy2Image, 0, 0, 32, 32, 0);
                    break;
                case 1:
                case 3:
                    drawSprite(g, ex - 16, ey, enemy2Image, 0x40, 0, 32, 32, 0);
                    break;
                case 2:
                    drawSprite(g, ex - 16, ey, enemy2Image, 0x20, 0, 32, 32, 0);
                    break;
                }
                break;

            case 2:
                switch (game.enemies[idx][7]) {
                case 0:
                    drawSprite(g, ex, ey, enemy2Image, 0, 0, 32, 32, 0x2000);
                    break;
                case 1:
                case 3:
                    drawSprite(g, ex, ey, enemy2Image, 0x40, 0, 32, 32, 0x2000);
                    break;
                case 2:
                    drawSprite(g, ex, ey, enemy2Image, 0x20, 0, 32, 32, 0x2000);
                    break;
                }
                break;

            // For types 4 and 6, action 3 holds one cell for frames 0 to 2, another for frames 3
            // to 6, and from frame 7 on also draws a 22x5 strip from p3Image.
            case 3:
                if (game.enemies[idx][4] == 0) {
                    switch (game.enemies[idx][7]) {
                    case 0:
                    case 1:
                    case 2:
                        drawSprite(g, ex - 16, ey, enemy2Image, 0, 32, 32, 32, 0);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        drawSprite(g, ex - 16, ey, enemy2Image, 0x20, 32, 32, 32, 0);
                        break;
                    default:
                        drawSprite(g, ex - 16, ey, enemy2Image, 0x40, 0x40, 32, 32, 0);
                        g.setColor(0xffffff);
                        // The strip moves 36 pixels further each frame after 7: facing 0 puts it
                        // at ex - 8 on frame 7 and ex - 44 on frame 8.
                        drawSprite(g, ex - 8 + (7 - game.enemies[idx][7]) * 36, ey + 8, p3Image, 0, 0, 22, 5, 0x2000);
                        break;
                    }
                } else {
                    switch (game.enemies[idx][7]) {
                    case 0:
                    case 1:
                    case 2:
                        drawSprite(g, ex, ey, enemy2Image, 0, 32, 32, 32, 0x2000);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        drawSprite(g, ex, ey, enemy2Image, 0x20, 32, 32, 32, 0x2000);
                        break;
                    default:
                        drawSprite(g, ex, ey, enemy2Image, 0x40, 0x40, 32, 32, 0x2000);
                        g.setColor(0xffffff);
                        // The mirrored side moves the other way: ex + 24 on frame 7 and ex + 60 on
                        // frame 8.
                        drawSprite(g, ex + 24 - (7 - game.enemies[idx][7]) * 36, ey + 8, p3Image, 0, 0, 22, 5, 0);
                        break;
                    }
                }
                break;

            case 4:
                if (game.enemies[idx][4] == 0) {
                    drawSprite(g, ex - 16, ey, enemy2Image, 0x40, 32, 32, 32, 0);
                } else {
                    drawSprite(g, ex, ey, enemy2Image, 0x40, 32, 32, 32, 0x2000);
                }
                break;

            case 5:
                if (game.enemies[idx][4] == 0) {
                    drawSprite(g, ex - 16, ey, enemy2Image, 0, 0x40, 32, 32, 0);
                } else {
                    drawSprite(g, ex, ey, enemy2Image, 0, 0x40, 32, 32, 0x2000);
                }
                break;
            }
            break;
        }

        // Any type other than 1, 4 or 6 draws from enemyImage with the same action layout.
        default: {
            int ex = game.enemies[idx][5] - (tileStartCol << 4) + tileOffsetX;
            int ey = game.enemies[idx][6] - (tileStartRow << 4) + tileOffsetY;
            switch (game.enemies[idx][3]) {
            case 1:
                switch (game.enemies[idx][7]) {
                case 0:
                    drawSprite(g, ex - 16, ey, enemyImage, 0, 0, 32, 32, 0);
                    break;
                case 1:
                case 3:
                    drawSprite(g, ex - 16, ey, enemyImage, 0x40, 0, 32, 32, 0);
                    break;
                case 2:
                    drawSprite(g, ex - 16, ey, enemyImage, 0x20, 0, 32, 32, 0);
                    break;
                }
                break;

            case 2:
                switch (game.enemies[idx][7]) {
                case 0:
                    drawSprite(g, ex, ey, enemyImage, 0, 0, 32, 32, 0x2000);
                    break;
                case 1:
                case 3:
                    drawSprite(g, ex, ey, enemyImage, 0x40, 0, 32, 32, 0x2000);
                    break;
                case 2:
                    drawSprite(g, ex, ey, enemyImage, 0x20, 0, 32, 32, 0x2000);
                    break;
                }
                break;

            // Frames 0 and 3 show one cell and frames 1 and 2 another, so a four-frame cycle holds
            // each pose for two frames.
            case 3:
                if (game.enemies[idx][4] == 0) {
                    switch (game.enemies[idx][7]) {
                    case 0:
                    case 3:
                        drawSprite(g, ex - 16, ey, enemyImage, 0, 32, 32, 32, 0);
                        break;
                    case 1:
                    case 2:
                        drawSprite(g, ex - 16, ey, enemyImage, 0x20, 32, 32, 32, 0);
                        break;
                    }
                } else {
                    switch (game.enemies[idx][7]) {
                    case 0:
                    case 3:
                        drawSprite(g, ex, ey, enemyImage, 0, 32, 32, 32, 0x2000);
                        break;
                    case 1:
                    case 2:
                        drawSprite(g, ex, ey, enemyImage, 0x20, 32, 32, 32, 0x2000);
                        break;
                    }
                }
                break;

            case 4:
                if (game.enemies[idx][4] == 0) {
                    drawSprite(g, ex - 16, ey, enemyImage, 0x40, 32, 32, 32, 0);
                } else {
                    drawSprite(g, ex, ey, enemyImage, 0x40, 32, 32, 32, 0x2000);
                }
                break;

            case 5:
                if (game.enemies[idx][4] == 0) {
                    drawSprite(g, ex - 16, ey, enemyImage, 0, 0x40, 32, 32, 0);
                } else {
                    drawSprite(g, ex, ey, enemyImage, 0, 0x40, 32, 32, 0x2000);
                }
                break;
            }
            break;
        }
        }
    }
    
    // BOSS敌人
    protected void drawBoss(Graphics g) {
        // Only enemies[0] is read. The boss uses 48x48 cells on enemyImage, spaced 0x30 apart.
        int sx = game.enemies[0][5] - (tileStartCol << 4) + tileOffsetX;
        // The 16-pixel lift makes a 48-pixel boss end at the same bottom line as the 32-pixel
        // sprites drawn at the unlifted y.
        int sy = game.enemies[0][6] - (tileStartRow << 4) + tileOffsetY - 16;

        switch (game.enemies[0][3]) {
        case 1:
            // sx is shifted 16 left for unmirrored action 1, as for the smaller sprites. Actions
            // 4, 5 and 7 subtract it inline instead, so sx keeps its value there.
            sx -= 16;
            switch (game.enemies[0][7]) {
            case 0:
                drawSprite(g, sx, sy, enemyImage, 0, 0, 48, 48, 0);
                break;
            case 1:
            case 3:
                drawSprite(g, sx, sy, enemyImage, 0x60, 0, 48, 48, 0);
                break;
            case 2:
                drawSprite(g, sx, sy, enemyImage, 0x30, 0, 48, 48, 0);
                break;
            }
            break;

        case 2:
            switch (game.enemies[0][7]) {
            case 0:
                drawSprite(g, sx, sy, enemyImage, 0, 0, 48, 48, 0x2000);
                break;
            case 1:
            case 3:
                drawSprite(g, sx, sy, enemyImage, 0x60, 0, 48, 48, 0x2000);
                break;
            case 2:
                drawSprite(g, sx, sy, enemyImage, 0x30, 0, 48, 48, 0x2000);
                break;
            }
            break;

        case 3:
            if (game.enemies[0][4] == 0) {
                sx -= 16;
                switch (game.enemies[0][7]) {
                case 0:
                case 3:
                    drawSprite(g, sx, sy, enemyImage, 0, 0x30, 48, 48, 0);
                    break;
                case 1:
                case 2:
                    drawSprite(g, sx, sy, enemyImage, 0x30, 0x30, 48, 48, 0);
                    break;
                }
            }
            else {
                switch (game.enemies[0][7]) {
                case 0:
                case 3:
                    drawSprite(g, sx, sy, enemyImage, 0, 0x30, 48, 48, 0x2000);
                    break;
                case 1:
                case 2:
                    drawSprite(g, sx, sy, enemyImage, 0x30, 0x30, 48, 48, 0x2000);
                    break;
                }
            }
            break;

        case 4:
            if (game.enemies[0][4] == 0) {
                drawSprite(g, sx - 16, sy, enemyImage, 0x60, 0x30, 48, 48, 0);
            } else {
                drawSprite(g, sx, sy, enemyImage, 0x60, 0x30, 48, 48, 0x2000);
            }
            break;

        case 5:
            if (game.enemies[0][4] == 0) {
                drawSprite(g, sx - 16, sy, enemyImage, 0, 0x60, 48, 48, 0);
            } else {
                drawSprite(g, sx, sy, enemyImage, 0, 0x60, 48, 48, 0x2000);
            }
            break;

        // Frames 0, 1, 4, 5, 8 and 9 show the cell at 0,48 and all other frames show 48,48, so the
        // pose alternates every two frames.
        case 6:
            if (game.enemies[0][4] == 0) {
                switch (game.enemies[0][7]) {
                case 0:
                case 1:
                case 4:
                case 5:
                case 8:
                case 9:
                    drawSprite(g, sx - 16, sy, enemyImage, 0, 0x30, 48, 48, 0);
                    break;
                default:
                    drawSprite(g, sx - 16, sy, enemyImage, 0x30, 0x30, 48, 48, 0);
                    break;
                }
            }
            else {
                switch (game.enemies[0][7]) {
                case 0:
                case 1:
                case 4:
                case 5:
                case 8:
                case 9:
                    drawSprite(g, sx, sy, enemyImage, 0, 0x30, 48, 48, 0x2000);
                    break;
                default:
                    drawSprite(g, sx, sy, enemyImage, 0x30, 0x30, 48, 48, 0x2000);
                    break;
                }
            }
            break;

        case 7:
            if (game.enemies[0][4] == 0) {
                drawSprite(g, sx - 16, sy, enemyImage, 0x60, 0x60, 48, 48, 0);
                // After frame 8 a white 4-pixel bar is drawn from x -2 with width sx - 8, so it
                // ends at sx - 10.
                if (game.enemies[0][7] > 8) {
                    g.setColor(0xffffff);
                    g.fillRoundRect(-2, sy + 8, sx - 8, 4, 2, 2);
                }
            }
            else {
                drawSprite(g, sx, sy, enemyImage, 0x60, 0x60, 48, 48, 0x2000);
                if (game.enemies[0][7] > 8) {
                    g.setColor(0xffffff);
                    // The mirrored bar starts at sx + 36 and is 128 pixels wide.
                    g.fillRoundRect(sx + 36, sy + 8, 128, 4, 2, 2);
                }
            }
            break;
        }
    }
    
    /**
     * Draws the shop panel over the world: a highlight on game.selectedItem, two icon rows for
     * each of three shop-sheet cells, and the six item names greyed out when unaffordable.
     */
    public void drawShop(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(29, 49, 118, 109);
        g.setColor(0xffffff);
        g.drawRect(28, 48, 120, 111);
        g.drawRect(30, 50, 116, 107);
        g.setColor(0xf06000);
        // The highlight bar moves 17 pixels per item, the same step as the icons and the names.
        g.fillRoundRect(32, 56 + 17 * game.selectedItem, 112, 10, 5, 5);
        drawSprite(g, 34, 53, shopImage, 0, 0, 16, 16, 0);
        drawSprite(g, 34, 70, shopImage, 0, 0, 16, 16, 0);
        drawSprite(g, 34, 87, shopImage, 16, 0, 16, 16, 0);
        drawSprite(g, 34, 104, shopImage, 16, 0, 16, 16, 0);
        drawSprite(g, 34, 121, shopImage, 32, 0, 16, 16, 0);
        drawSprite(g, 34, 138, shopImage, 32, 0, 16, 16, 0);
        // Name tier: levels 4 and 5 (levelIndex 3 and 4) use row 1, levels 7 and 8 use row 2, and
        // every other level uses row 0.
        int tier = 0;
        switch (game.levelIndex + 1) {
        case 4:
        case 5:
            tier = 1;
            break;
        case 7:
        case 8:
            tier = 2;
            break;
        default:
            break;
        }
        for (int item = 0; item < 6; item++) {
            // 金钱不足显示灰色，可以购买显示白色
            if (game.score >= game.itemPrices[game.levelIndex / 3][item]) {
                g.setColor(0xffffff);
            } else {
                g.setColor(0x7f7f7f);
            }
            // Names are drawn at y 52 + 17 * item, lined up with the icons placed at y 53 and on
            // at 17-pixel steps.
            g.drawString(shopItemNames[tier][item], 52, 52 + 17 * item, 0);
        }

        g.setColor(0xffffff);
        // The shop draws its own soft-key labels, leave on the left and buy on the right.
        g.drawString("离开", 4, 190, 0);
        g.drawString("购买", 135, 190, 0);
    }
    
    protected void drawSelect(Graphics g) {
        // heroImage holds the selection picture here, loaded by loadImages(10).
        g.drawImage(heroImage, 0, 0, 0);
        g.setColor(0x707070);
        g.setColor(0xff0000);
        // blinkTimer runs 1, 2, 3, 0, and the outline is drawn on 2 and 3, so it flashes on half
        // the frames; the counter is shared with the low-health flash.
        blinkTimer++;
        if (blinkTimer == 4) {
            blinkTimer = 0;
        }

        // The three 41x96 boxes at x 15, 68 and 120 match menuIndex 0 to 2; any other value draws
        // no box.
        if (blinkTimer > 1) {
            switch (game.menuIndex) {
            case 0:
                g.drawRect(15, 56, 41, 96);
                break;
            case 1:
                g.drawRect(68, 56, 41, 96);
                break;
            case 2:
                g.drawRect(120, 56, 41, 96);
                break;
            }
        }
    }
    
    protected void drawStageTitle(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        g.setColor(0xffffff);
        // The name is indexed by levelIndex, and its x comes from the width of a fixed
        // three-character reference string, so names of that length end up centred.
        g.drawString(stageNames[game.levelIndex], width - font.stringWidth("\u4E00\u4E8C\u4E09") >> 1, 96, 0);
    }
}
