import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas {

    Game game;

    String[][] dialogTexts;

    byte charsShown;

    boolean dirHeld;
    int yVel = 1;

    int posPlayer = 1;

    int POSX;
    int OSCx = 110;
    boolean caida;

    byte lastAnim = 0;

    byte cont =45;

    byte kentaineAnim = 0;
    byte kentaineScore = 0;
    boolean TOKillent = false;

    boolean siperdio;

    // each row: x, y, kind (0 = seed, 1 = hazard, -1 = taken), animation frame
    short[][] items;

    byte lives = 3;
    byte hurtTimer;

    byte[][] bagTable;
    byte[][] digitFont;

    byte posCopy;


    public void tick() {

        //offset ,offsy, tamx, tamy
        byte[][] muf ={
            {0,0,15,15},
            {15,0,12,15},
            {27,0,4,15}
        };
        

        byte[] tanaruf ={0,1,4};
        byte[] tanaruy ={-19,-25,-19};

       
        // marco
        Camera.drawFrame(6, Camera.y, 10, 4, true);
        

        Renderer.drawImage(0x54,Camera.x+25+POSX, Camera.y+OSCx-31, 36, (byte) 0, 20);

        //contadormantazo
        Renderer.drawImage(0x6F,Camera.x+ 5, Camera.y+20, 36, (byte) 0, 0x03e9);
        Game.drawNumber(cont,Camera.x+ 60, Camera.y+20, digitFont, 0x2f, 0X03E9);


        //mantazo
        kentaineAnim++;
        // Cycles the three regions in muf. tanaruf shifts x per frame because the regions differ
        // in width.
        kentaineAnim %= muf.length;
        Renderer.drawImageRegion(0x48, Camera.x +240-50 + tanaruf[kentaineAnim], Camera.y+20, muf[kentaineAnim], 36, (byte) 0, 0X03E9);
        
        //semilla
        Renderer.drawImageClip(0x2F, Camera.x +240-35, Camera.y+20, 99, 0, 7, 0xc, 36, (byte) 0, 0X03E9);
        Renderer.drawImageClip(0x2F, Camera.x +240-35, Camera.y+20, 99,0, 7, 0x0c, 36, (byte) 1, 0X03E9);
        Game.drawNumber(kentaineScore,Camera.x +240-15,Camera.y+20,digitFont,0x2f,0X03E9);

        if(Game.playerType == 0){
            Renderer.drawSprite((byte) 0x56, Camera.x+30 +POSX, Camera.y+OSCx, dirHeld, Game.spriteFrames, Game.animFrames[5], 0x14);
        }else{
            Renderer.drawSprite((byte)0x57, Camera.x+30+POSX, Camera.y+OSCx, dirHeld, Game.spriteFrames, Game.animFrames[9], 0x14);
        }

        // Until TOKillent is set, only the HUD and the player are drawn and nothing advances.
        if(this.TOKillent == false){
            return;
        }

         // Counts ticks; every 10th tick takes one from cont, so the starting 45 lasts 450 ticks
         // before it stops at 0.
         if(++lastAnim >= 10){
            lastAnim = 0;
            cont--;
            if(cont <= 0){
                cont = 0;
            }
        }

          // The round ends when the player box touches the one-pixel strip 345 below the camera
          // top, when cont runs out, or once siperdio is latched. Latching keeps this branch
          // running on later ticks.
          if(Renderer.intersects(Camera.x+30, Camera.y+OSCx-15, 0x1d, 0x2d, Camera.x, Camera.y+320+25,240, 1) == true || cont <= 0 || this.siperdio == true){  

            this.siperdio = true;
            if(cont <= 0){
                POSX+=8;
                posPlayer = 0;
                yVel = 0;
            }else{
                posPlayer = 10;
                yVel = 1;
                caida = false;
            }

            // Pays out one seed per tick at 5 points each, so 4 seeds add 20 over 4 ticks. After
            // that, posCopy counts 21 more ticks before the scene changes.
            if(kentaineScore > 0){

                Game.player.score+= 5;
                kentaineScore--;
            }else{
                posCopy++;
                    
            }
             Renderer.drawImageRegion(0x48,Camera.x+30 + tanaruf[kentaineAnim], Camera.y+80, muf[kentaineAnim], 36, (byte) 0, 0X03E9);
             Game.drawNumber(kentaineScore,Camera.x+100, Camera.y+80, this.digitFont ,0x2f, 0X03E9);
             Renderer.drawImage(0x2E,Camera.x+30, Camera.y+140, 36, (byte) 0, 11);


             Game.drawNumber(Game.player.score,Camera.x+100, Camera.y+140, digitFont ,0x2f, 11);

            if(posCopy > 20){
                setScene((byte) 0x0f);
                    if(Game.playerType == 0){
                        Game.nextScene =0x51;
                    }else{
                        Game.nextScene = 0x0c;
                    }


              // Restores every field to its starting value so the next entry begins a fresh round.
              this.game.flags[0x0e][0x07] =1;

              this.siperdio = false;
              posPlayer = 1;
              POSX = 0;
              yVel = 1;
              cont = 45;
              posCopy = 0;
              kentaineScore = 0;
              OSCx = 110;
              caida = false;
              lastAnim = 0;
              lives = 3;


            }

        }else{

            // Scrolls the view 8 per tick. Items keep fixed x values, so they drift left toward
            // the player.
            Camera.x += 8;
            for (int i = 0; i < items.length; i++) {
                if (items[i][2] == 0) {
                    items[i][3]++;
                    items[i][3] %= muf.length;
                    Renderer.drawImageRegion(0x48, items[i][0] + tanaruf[items[i][3]], items[i][1] + Camera.y, muf[items[i][3]], 36, (byte) 0, 0X03E9);
                    if (Renderer.intersects(Camera.x+30, Camera.y+OSCx-15, 0x1d, 0x2d, items[i][0] + tanaruf[items[i][3]], items[i][1] + Camera.y, 12, 12)) {
                        kentaineScore++;
                        // Marks the seed as taken so it is neither drawn nor counted again.
                        items[i][2] = -1;
                    }
                } else if (items[i][2] == 1) {
                    byte[] hazardFrames = {0, 1, 2};
                    short[][] hazardParts = {{0, 0, 19, 18}, {0, 18, 30, 22}, {30, 0, 24, 33}, {31, 33, 12, 6}, {44, 33, 11, 6},
                            {58, 0, 24, 54}, {82, 0, 16, 31}, {83, 32, 13, 21}, {0, 40, 21, 22}, {21, 40, 25, 11},
                            {21, 51, 37, 20}, {58, 54, 21, 25}, {79, 54, 27, 29}, {0, 62, 11, 16}, {0, 78, 29, 27},
                            {29, 71, 29, 26}, {58, 83, 4, 11}, {62, 83, 50, 15}, {29, 99, 34, 8}, {64, 99, 29, 18}};
                    short[][] hazardLayouts = {{0, 0, -4, 41, 0, 13, 19, -8, 30, 0, 1, 30, 0, 0, 0},
                            {9, 0, -15, 51, 0, 14, 25, 0, 22, 0, 10, 39, -17, 0, 0},
                            {8, 0, -19, 31, 0, 15, 19, 0, 4, 0, 2, 28, -19, 0, 0},
                            {11, 0, -28, 40, 0, 12, 20, -10, 14, 0, 6, 30, -32, 15, 0, 7, 46, -37, 2, 0, 16, 16, -12,
                            41, 0, 3, 49, -19, 0, 0, 4, 26, 0, 24, 0}, {5, 0, 0, 0, 0},
                            {17, 4, -26, 0, 0, 18, 0, -18, 20, 0, 19, 0, 0, 25, 0}};
                    items[i][3]++;
                    items[i][3] %= muf.length;
                    Renderer.drawCompositeSprite((byte) 30, items[i][0] + tanaruy[items[i][3]], items[i][1] + Camera.y, this.dirHeld, hazardParts, hazardLayouts[hazardFrames[items[i][3]]], 1001);
                    if (Renderer.intersects(Camera.x+30, Camera.y+OSCx, 0x1d, 0x2d, items[i][0] + tanaruy[items[i][3]], items[i][1] + Camera.y, 76, 37)) {
                        if (lives <= 0) {
                            this.siperdio = true;
                        } else if (hurtTimer == 0) {
                            lives--;
                            hurtTimer = 15;
                        }
                    }
                }
            }

        }


        // red flash on odd frames while hurt
        if(this.hurtTimer > 0){

            // Only the odd values from 9 down to 1 flash, so the red overlay blinks on alternate
            // ticks late in the hurt period.
            if (hurtTimer == 1 || hurtTimer == 3 || hurtTimer == 5 || hurtTimer == 7 || hurtTimer == 9) {
                Renderer.fillRect((byte) 1, Camera.x -8, Camera.y, 240, 320, false, 0x14, 16711680, 1000);
            }
            this.hurtTimer--;
        }

        for(int i=0; i< this.lives;i++){
            Renderer.drawImage(41, Camera.x+10+(i*10), Camera.y+40, 36, (byte) 0, 1001);
        }


        // Each speed doubles per tick up to 10 (1, 2, 4, 8, 10). OSCx grows by posPlayer minus
        // yVel, so a larger posPlayer moves the player down the screen and a larger yVel moves it
        // up.
        if (caida == false) {
            posPlayer += posPlayer;
            if (posPlayer >= 0xa) {
                posPlayer = 0xa;
            }
        } else {
            yVel += yVel;
            if (yVel >= 0xa) {
                yVel = 0xa;
            }
        }

        // While rising, movement stops once the player box touches the top strip of the screen.
        if (caida == true) {
            if (Renderer.intersects(Camera.x+30, Camera.y+OSCx -15, 0x1d, 0x2d, Camera.x, Camera.y,
                    240, 1) == false) {
                OSCx += posPlayer - yVel;
            }

        } else {

            OSCx += posPlayer - yVel;

        }

    }

    public void onKeyPressed(int key) {


        switch (key) {
            case -5: // Fire
            case 0x35:

                // Jumping resets both speeds to 1 so the climb builds up from zero net movement.
                // Input is ignored after the round has ended.
                if(this.siperdio ==false){
                    posPlayer =1;
                    yVel=1;
                    caida = true;
                }
                break;

            default:
                break;
        }
    }
}
