/*
 * Drives a full-screen MIDP photo-effect app as a state machine kept in the static currentState:
 * splash, help page, hand-off to CameraCanvas, loading screen, effect preview, save-or-share
 * screen and a confirmation screen. The run loop repaints every 80 ms. When the state is
 * STATE_SNAP_LOADING and face is non-null, it copies the image's pixels into data and renderedData
 * and moves to the preview. Key and pointer handlers change click flags, the face-box position and
 * scale, the effect index type, and the state; pointerPressed records which button was hit and
 * pointerReleased acts on those flags. process() reloads data from face and writes one of twelve
 * filter results, built from the per-pixel colour helpers further down, into renderedData, which
 * paint draws and saveImage encodes to a file.
 */
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Runnable because run() is the repaint and pixel-loading loop; it keeps going until appEnd is
 * true, and paint, the input handlers and that loop all share the fields below without
 * synchronization.
 */
public class FaceAgeAppCanvas extends Canvas implements Runnable
{
    /**
     * Highest effect index. Both the right softkey and the zoom-in button add one to type and
     * reset it to 0 once it passes this value, so type cycles through 0..11, one value per case in
     * process().
     */
    int TOTAL_EFFECT =11;
    boolean PAID=false;
    boolean NON_CAMERA=false;
boolean AIRCEL_BUILT=false;
 boolean DEBUG=false;

AFont font;
    /**
     * Threshold for scaleIssue: run() clears the flag while scale is at least 400 and sets it
     * below that. The preview shows its "Press Shift" hint only while the flag is clear.
     */
    int SCALE_LIMIT=400;
    MIDlet mid;
    Image face;

    Image renderedFace;
    int        loadingValue=0;
    /**
     * Layout uses these fixed 320x240 values rather than getWidth()/getHeight(), so every button
     * position below is computed for that size whatever the real screen is.
     */
    int        screenWidth =320;
    int        screenHeight=240;
    /**
     * Fixed-point bases for the face box: eye = eyesRatio*scale/(MULTIPLY*MULTIPLY) and lips =
     * lipsRatio*scale/(MULTIPLY*MULTIPLY), recomputed by checkXY, checkBoundry and finalVariable
     * from the current scale.
     */
    int eyesRatio;
    int lipsRatio;
    int scale;
    int eye;
    int lips;
    public int getScreenWidth()
    {
        return screenWidth;
    }
    public void setFace(Image img)
    {
        face=img;
    }
    /**
     * Step accelerator for arrow movement in the preview: each accepted repeat of the same
     * direction moves one pixel further than the last, and a key different from pKey resets it to
     * 0.
     */
    int SKIDDING=0;
    int     x;
    int     y;
    /**
     * data holds the source pixels, reloaded from face before each effect; renderedData holds the
     * pixels that paint draws, that saveImage encodes and that the upload image is built from.
     * Both are sized face width times height.
     */
    int     data[];
    int     renderedData[];
    /**
     * Denominator for the thousandths used throughout: LIPSRATIO 1150 means 1.15, and the box
     * proportions below are fractions of the eye size in thousandths.
     */
    int               MULTIPLY     =1000;
    /**
     * Screen states. STATE_VIDEO is the state in which the display has been handed to the camera
     * canvas, and run() acts on STATE_SNAP_LOADING. currentState is static, so it is shared by
     * every instance of this class.
     */
    static final int STATE_SPLASH=0;
    static final int STATE_HELP=1;
    static final int STATE_VIDEO=3;
    static final int STATE_SNAP_VIDEO=4;
    static final int STATE_GENDER=5;
        
    static final int STATE_FINAL_RENDERED_IMAGE=6;
        
    static final int STATE_SAVE_STATE=7;
        
    static final int STATE_AFTER_SAVED=8;
    static final int STATE_SNAP_LOADING=-1;
 
    static final int STATE_AFTER_FACEBOOK=9;
    static int currentState=STATE_SPLASH;
    String        processString     ="";
    
    boolean     AGE_PHOTO=false;
   
    boolean appEnd=false;

    /**
     * Proportions of the face box in thousandths of eye: HORIZONTALSIDES pads left and right,
     * TOPSIDE extends above y, CHICKS extends below the lips, and EYEWIDTH widens the box beyond
     * one eye width.
     */
    int LIPSRATIO=1150;

    int HORIZONTALSIDES=250;
    int TOPSIDE=1100;
    int CHICKS=800;
    int EYEWIDTH=600;
    int EYEHEIGHT=400;
    int      LIPSWIDTH  =700;
    int      LIPSHEIGHT =400;
    
    Image splashImage;
    Image Background;
    Image Bottombar;
    Image title;

    Image OutlineImages;
    Image SineImages;
    Image top_Images;
    Image top_Bar;
    Image help_image;

   Image next;
    Image nextOn;
    Image back;
    Image backOn;
  
    Image ZoomInOn;
    Image ZoomOutOn;
 Image ZoomIn;
    Image ZoomOut;   
 Image ok;
    Image okOn;
    Image exit;
    Image exitOn;
    Image camera;
    Image cameraOn;
    Image save;
    Image saveOn;
    Image M_iconOff;
    Image M_iconOn;
    Image F_iconOff;
    Image F_iconOn;
    Image loading;
    Image loading1;
    Image arrow1;
    Image arrow2;
    
Image finalRenderedFace;
    Image facebook;
    Image facebookOn;
/**
 * Six spinner frames; loadingValue indexes them and advances by one, wrapping after 5, on every
 * paint that shows a spinner.
 */
Image loadArray[];
    boolean arrowFlip=false;
    boolean loadingFlip=false;
   Image oldface;
    int     oldface_startX=0;
    int     oldface_startY=0;
    
    int     oldface_endX=0;
    int     oldface_endY=0;
    
    int F_oldface_startX=22;
    int F_oldface_startY=77;
    
    int F_oldface_endX=102;
    int F_oldface_endY=77;
    
   int M_oldface_startX=26;
    int M_oldface_startY=81;
    
    int M_oldface_endX=98;
    int M_oldface_endY=81;
           
    /**
     * Button origins used both for drawing and for the hit tests in pointerPressed. Some are fixed
     * in the constructor; the zoom, OK and gender-icon positions are recomputed each time their
     * draw method runs.
     */
    int startNextX;
    int startBackX;
    int startNextY;
    int startBackY;
 
    int zoomInX;
    int zoomInY;
     int zoomOutX;
    int zoomOutY;
        
    int    exitX;
    int    exitY    ;
       
    int    okPreviewX;
    int    okPreviewY;

    int    saveX;
    int    saveY    ;   
    
    int    cX;
    int    cY    ;      

    int    maleIconX;
    int    maleIconY    ;   

    int    femaleIconX;
    int    femaleIconY    ; 
    
  int    facebookX;
    int    facebookY    ;   
    /**
     * Press flags: pointerPressed sets them when a tap lands inside a button, paint uses them to
     * pick the pressed image, and pointerReleased or keyPressed acts on them and clears them.
     */
    boolean male=true;
    boolean femaleIconClick=false;
    boolean maleIconClick=false;
    boolean nextClick=false;
    boolean backClick=false;
  
    boolean   zoomInClick=true;
  boolean zoomOutClick=false;  
    boolean okPreviewClick=false;
    boolean exitClick=false;
    boolean saveClick=false;
    boolean cClick=false;
    
      String        fileName="";
      String        finalRoot="";      
      boolean cameraVisible=false;
      boolean facebookClick=false;  
    String processingString="Processing...";
    CameraCanvas canvas;
    TwistCanvas promotion;
    /**
     * Builds the font, the promotion canvas and, unless NON_CAMERA is set, the camera canvas that
     * receives a reference back to this object; it then loads every bitmap and derives button
     * positions from the bottom bar width.
     */
    public FaceAgeAppCanvas(    MIDlet m)
    {   
        font=new AFont();       
       
        mid=m;
        promotion=new TwistCanvas(mid);
if(!NON_CAMERA)        
      canvas=new CameraCanvas(m,this);
        processString="";
 setFullScreenMode(true);
        
        // eyesRatio is derived while scale is 500 and only then is scale set to the working value
        // of 400. With width 320: eyesRatio = 320*500/2 = 80000 and lipsRatio = 80000*1150/1000 =
        // 92000.
        scale=500;
        
        eyesRatio =screenWidth*scale/2;
        lipsRatio=eyesRatio*LIPSRATIO/MULTIPLY;
        
         x =50;
        y =100;
        scale=400;

// Without a camera the app starts directly in the preview state instead of on the splash screen.
if(NON_CAMERA)
currentState=STATE_SNAP_VIDEO;
 
        // A missing resource throws out of this block; every image after the failing one stays
        // null and the positions computed at the end stay 0. The catch only prints a marker,
        // unless DEBUG is set.
        try
        {
            splashImage = Image.createImage("/SplashScreen.png");
        
         Background = Image.createImage("/Background.png");
        
         Bottombar = Image.createImage("/Bottombar.png");
      
         title = Image.createImage("/title.png");
       
         OutlineImages = Image.createImage("/OutlineImages.png");
     
         top_Images = Image.createImage("/top_Images.png");
       
         top_Bar = Image.createImage("/top_Bar.png");

         System.out.println("MARLO -1");
   
         next = Image.createImage("/NextOff.png");

         back = Image.createImage("/BackOff.png");
         nextOn = Image.createImage("/NextOn.png");
        
         backOn = Image.createImage("/BackOn.png");
    
         ok = Image.createImage("/OkOff.png");
         okOn = Image.createImage("/OkOn.png");
       
         exit = Image.createImage("/TopExitOff.png");
         exitOn = Image.createImage("/TopExitOn.png");
    
         camera = Image.createImage("/CamraButtonOff.png");
         cameraOn = Image.createImage("/CamraButtonOn.png");
         System.out.println("MARLO1");
       
         save = Image.createImage("/SaveOff.png");
         saveOn = Image.createImage("/SaveOn.png");
      
         facebook = Image.createImage("/fbIcon.png");
         facebookOn = Image.createImage("/fbIcon.png");
         System.out.println("MARLO2");
   
         ZoomInOn = Image.createImage("/ZoomInOn.png");
      
         ZoomOutOn = Image.createImage("/ZoomOutOn.png");
       
         ZoomIn = Image.createImage("/ZoomInOff.png");
         ZoomOut = Image.createImage("/ZoomOutOff.png");
                
         loadArray=new Image[6];
         loadArray[0] = Image.createImage("/load0.png");
       
         loadArray[1] = Image.createImage("/load1.png");
       
         loadArray[2] = Image.createImage("/load2.png");
       
         loadArray[3] = Image.createImage("/load3.png");
        
         loadArray[4] = Image.createImage("/load4.png");
        
         loadArray[5] = Image.createImage("/load5.png");        
        
         System.out.println("MARLO3");
         
        // i is the side inset that centres the bottom bar. Next and Back sit 2 pixels inside that
        // inset at the bottom corners, and the camera button reuses the Back position.
        int i             =(screenWidth-(Bottombar.getWidth()))/2; 
        startNextX=(screenWidth-i-2-next.getWidth());
        startNextY =(screenHeight-i-2-next.getHeight());        
            System.out.println("startNextX  "+startNextX+"  startNextY "+startNextY);

        startBackX =(i+2);
         startBackY =(screenHeight-i-2-next.getHeight());     
      
         // Save is centred horizontally; save and the upload icon share a row placed by the
         // zoom-in image height, not by their own heights.
         saveX =(screenWidth-save.getWidth())/2;
         i             =(screenWidth-(Bottombar.getWidth()))/2;
           saveY =(screenHeight-i-ZoomInOn.getHeight()-2);
         i             =(screenWidth-(Bottombar.getWidth()))/2;
     facebookY =(screenHeight-i-ZoomInOn.getHeight()-2);   

              i             =(screenWidth-(Bottombar.getWidth()))/2;
         facebookX =(screenWidth-facebook.getWidth()-i-2);  
        
         cX =(i+2);
         cY =(screenHeight-i-2-next.getHeight());   
        
             // Exit is pinned to the top-right corner.
             exitX =screenWidth-exit.getWidth();
        exitY =0;
        }
        catch (Exception e)
        {
if(DEBUG)
e.printStackTrace();
            
 System.out.println("FUNNY2"); 
        }
    }
    /**
     * Draws the shared frame used by every screen except the splash: background, top art, the
     * centred title bar at nTitle (240*40/640 = 15 on the fixed height) with the title centred
     * inside it, then the bottom bar and outline.
     */
    public void drawBackGround(Graphics g)
    {
        int nTitle=screenHeight*40/640;
        g.drawImage(Background, 0, 0, 20);     
        g.drawImage(top_Images, 0, 0, 20); 
        g.drawImage(top_Bar, (screenWidth-top_Bar.getWidth())/2, nTitle, 20); 
        int i      =(screenWidth-(Bottombar.getWidth()))/2;
        // The bottom bar is drawn at the same inset i from the left and from the bottom that the
        // button positions use.
        g.drawImage(Bottombar,i, screenHeight-i, 36); 
        g.drawImage(OutlineImages,0, screenHeight, 36);
        
         //Title drawing
        g.drawImage(title,(screenWidth-title.getWidth())/2, nTitle+(top_Bar.getHeight()-title.getHeight())/2, 20); 
        }
        /**
         * Each draw*Button method picks the pressed or normal bitmap from its click flag and draws
         * at the position computed in the constructor.
         */
        public void drawCameraButton(Graphics g)
    {
        if(cClick)
          g.drawImage(cameraOn, cX, cY, 20); 
        else
        g.drawImage(camera, cX, cY, 20); 
            
    }public void drawSaveButton(Graphics g)
    {
        if(saveClick)
          g.drawImage(saveOn, saveX, saveY, 20); 
        else
        g.drawImage(save, saveX, saveY, 20); 
            
    }    public void drawFacebookButton(Graphics g)
    {
        if(facebookClick)
          g.drawImage(facebookOn, facebookX, facebookY, 20); 
        else
        g.drawImage(facebook, facebookX, facebookY, 20); 
            
    }    public void drawExitButton(Graphics g)
    {
        if(!exitClick)
          g.drawImage(exitOn, exitX, exitY, 20); 
        else
        g.drawImage(exit, exitX, exitY, 20); 
        
                // The "#" drawn under the exit icon matches keyPressed, where the pound key also
                // calls the promotion.
                g.setColor(255,255,255);
         font.drawString(g,"#",exitX+10, exitY+exit.getHeight(), 0, 1);
    }
    public void drawBackButton(Graphics g)
    {
        if(backClick)
          g.drawImage(backOn, startBackX, startBackY, 20); 
        else
        g.drawImage(back, startBackX, startBackY, 20); 
            
    }
    
      public void drawNextButton(Graphics g)
    {
        
        if(nextClick)
          g.drawImage(nextOn, startNextX, startNextY, 20); 
        else
        g.drawImage(next, startNextX, startNextY, 20); 
   
        }
    /**
     * Recomputes the OK button origin on every paint: its y is centred within the band occupied by
     * the zoom-in image, and its x is centred in the space between the zoom-out image and the
     * right inset. pointerPressed hit-tests against these values.
     */
    public void drawOkButtonPreview(Graphics g)
    {
        int         i               =(screenWidth-(Bottombar.getWidth()))/2; 
        okPreviewY         =(screenHeight-i-ZoomInOn.getHeight()-2);        
        okPreviewY=okPreviewY+(ZoomInOn.getHeight()-ok.getHeight())/2;
        okPreviewX               =10+ZoomOutOn.getWidth()+(screenWidth-ZoomOutOn.getWidth()-i-(15+ZoomOutOn.getWidth())-ok.getWidth())/2;

        if(!okPreviewClick)
          g.drawImage(ok, okPreviewX, okPreviewY, 20); 
        else
        g.drawImage(okOn, okPreviewX, okPreviewY, 20);     
    }
    
     /**
      * Centres the male icon horizontally at half the screen height and stores the position for
      * the hit test in pointerPressed. While the icon is pressed it alternates the two loading
      * bitmaps according to loadingFlip.
      */
     public void maleIconButton(Graphics g)
    {
         int i=(screenWidth-M_iconOff.getWidth())/2; 
         maleIconY         =(screenHeight/2);        
      
          maleIconX =i;
    
        if(maleIconClick)
        {
         g.drawImage(M_iconOn, maleIconX, maleIconY, 20);  
           if(loadingFlip)
          g.drawImage(loading1, 0,screenHeight-loading.    getHeight(), 20);    
           else
         g.drawImage(loading, 0,screenHeight-loading.    getHeight(), 20);    
        }
        else
        g.drawImage(M_iconOff, maleIconX, maleIconY, 20);
        
     }   public void femaleIconButton(Graphics g)
    {
         // The female icon sits two icon heights below the male icon; both hit tests use the male
         // icon's size.
         int i=(screenWidth-M_iconOff.getWidth())/2; 
         femaleIconY         =(screenHeight/2+M_iconOff.getHeight()*2);        
      
         femaleIconX =i;
         
                  // loadingFlip flips once per paint here. maleIconButton runs earlier in the same
                  // paint, so it sees the previous frame's value, and the two icons pick opposite
                  // bitmaps for the same flip value.
                  if(loadingFlip)loadingFlip=false;
              else loadingFlip=true;
    
        if(femaleIconClick)
        {
            
          g.drawImage(F_iconOn, femaleIconX, femaleIconY, 20);     
         
            if(loadingFlip)
          g.drawImage(loading, 0,screenHeight-loading.    getHeight(), 20);    
           else
         g.drawImage(loading1, 0,screenHeight-loading.    getHeight(), 20);    
         
        }
        else
             g.drawImage(F_iconOff, femaleIconX, femaleIconY, 20);
     } 
     /**
      * Places the effect button at the right inset, on the same row as the OK button, and picks
      * its image from whether type is even or odd, so the icon alternates as effects are cycled.
      */
     public void  zoomInButton(Graphics g)
    {
         
         int i             =(screenWidth-(Bottombar.getWidth()))/2;
         zoomInY         =(screenHeight-i-ZoomInOn.getHeight()-2);
        
         zoomInX         =screenWidth-ZoomOutOn.getWidth()-(i)-2;
         if(type%2==0)  
         g.drawImage(ZoomInOn, zoomInX, zoomInY, 20); 
         else
          g.drawImage(ZoomOut, zoomInX, zoomInY, 20); 
         
    }   
     
     /**
      * The zoom-out button sits at x=15, one bottom-bar height plus 5 pixels above the zoom-in
      * row.
      */
     public void  zoomOutButton(Graphics g)
    {           
        int         i               =(screenWidth-(Bottombar.getWidth()))/2;     
        zoomOutY         =(screenHeight-i-ZoomOutOn.getHeight()-Bottombar.getHeight()-5);
        zoomOutX               =15;
        if(zoomOutClick)
          g.drawImage(ZoomOutOn, zoomOutX, zoomOutY, 20); 
        else
        g.drawImage(ZoomOut, zoomOutX, zoomOutY, 20); 
    }   int      snapFaceLocX=0;
    int      snapFaceLocY =0;
    /**
     * Current effect index used by process(), in 0..TOTAL_EFFECT.
     */
    int                type        =0;
    /**
     * Draws the screen for currentState. run() calls repaint every 80 ms, so the spinner and flip
     * animations advance once per frame. The exit button is added afterwards on every state except
     * splash and video.
     */
    public void paint(Graphics g)
    {
        switch(currentState)
        {
              case STATE_SNAP_LOADING:
                {
                    
                    drawBackGround(g);
                  
                    g.setColor(255,255,255);
                 
                    // Advances the spinner frame 0,1,...,5,0 on each frame. The percentage text
                    // shows percentProcess, which processSketchMe updates while it runs.
                    loadingValue++;
                     if (loadingValue>5) 
                     loadingValue=0;
                    g.drawImage(loadArray[loadingValue],(screenWidth-loadArray[loadingValue].getWidth())/2, screenHeight/2+15, 0);
                    font.drawString( g, percentProcess+"%", (screenWidth-font.stringWidth(percentProcess+"%",1))/2, screenHeight/2+30, 0, 1);
                }
                break;
            case STATE_SPLASH:
                {
                    g.drawImage(splashImage, 0, 0, 20); 
                
                }
                break;
            case STATE_FINAL_RENDERED_IMAGE:
                {
                    drawBackGround(g);  
                    if(finalRenderedFace!=null)
                    {
                  g.drawImage(finalRenderedFace,(screenWidth-finalRenderedFace.getWidth())/2, snapFaceLocY, 0);      
                    }
                    drawNextButton(g); 
                    drawBackButton(g);            
                }
                break;
                
            case STATE_SAVE_STATE:
                {
                     drawBackGround(g);       
                     
                    try
                    {
// renderedData is drawn with face.getWidth() as its row stride and no alpha processing. If it is
// null or too short, drawRGB throws; the empty catch swallows that, so the buttons below still
// draw.
g.drawRGB(renderedData,0, face.getWidth(), snapFaceLocX, snapFaceLocY, face.getWidth(), face.getHeight(), false);
                    }
                    catch(Exception ee)
                    {
                        
                    }                
                
                    drawSaveButton(g);
                    drawFacebookButton(g);
                    drawBackButton(g);
                    // While an upload is in progress, a spinner frame is drawn 20 pixels above the
                    // Next row in addition to the buttons.
                    if(facebookUploading)
                    {
                    loadingValue++;
                     if (loadingValue>5) 
                     loadingValue=0;
                    g.drawImage(loadArray[loadingValue],(screenWidth-loadArray[loadingValue].getWidth())/2, startNextY-20, 0);
                        
                    }
                    
                }
                break;
                 
                  case STATE_AFTER_SAVED:
                {
                     drawBackGround(g);       
                    
                    g.setColor(255,255,255);
                  
                    // On the confirmation screen the pressed Save image is shown two heights above
                    // its usual row, with the folder and file name recorded by the save step
                    // written above it.
                    g.drawImage(saveOn, saveX,saveY-save.getHeight()*2, 20);   
                     font.drawString( g,"Loc: "+finalRoot, 5,saveY-save.getHeight()-save.getHeight()*3, 0, 1);
                      font.drawString( g,"File: "+fileName, 5,saveY-save.getHeight()-save.getHeight()*3+25, 0, 1);
                   
                   drawCameraButton(g);
               drawFacebookButton(g);
               
               if(facebookUploading)
                    {
                    loadingValue++;
                     if (loadingValue>5) 
                     loadingValue=0;
                    g.drawImage(loadArray[loadingValue],(screenWidth-loadArray[loadingValue].getWidth())/2, startNextY-20, 0);
                        
                    }
                      
                }
                break;
                
            case STATE_SNAP_VIDEO:
                {
                    
                    g.setColor(255,0,0);
                  
                     drawBackGround(g);       
                    
                     try
                    {
                g.drawRGB(renderedData,0, face.getWidth(), snapFaceLocX, snapFaceLocY, face.getWidth(), face.getHeight(), false);
                    }
                    catch(Exception ee)
                    {
                        
                    }                
                  
zoomInButton(g); 
   
                    drawOkButtonPreview(g);                
                    drawBackButton(g);
                     int eyeCornerPointX   =x;
                    int eyeCornerPointY   =y+((eye*EYEWIDTH/MULTIPLY)/2);
                    // face box around the current eye position
                    startX = x-eye*HORIZONTALSIDES/MULTIPLY+3;

                     endX =x+eye+eye*EYEWIDTH/MULTIPLY+eye*HORIZONTALSIDES/MULTIPLY-3;
                    
                    startY=y-eye*TOPSIDE/MULTIPLY;

                     endY=y+lips+eye*CHICKS/MULTIPLY;
                 
              // scaleIssue is refreshed by run(); the hint is drawn only while the box scale is at
              // least SCALE_LIMIT.
              if(scaleIssue)
              {

              }
              else
              {
           
                    font.drawString( g,"Press Shift",startNextX-font.stringWidth("Press Shift",1), startNextY, 0, 1);
              }
                    
                }
                break;
            case STATE_HELP:
                {
                    
                    splashImage=null; 
                   
                     drawBackGround(g);   

                    drawNextButton(g);
             
                    // The help text is broken into lines that fit strW by LineEnumeration,
                    // measured with the medium system font, and drawn with AFont. Each line steps
                    // down by the system font height. On 320x240: strX=20, strY=82, strW=280.
                    String STR_HELP="Help: Capture a Image. Use 5 key to finalize it. Use 5 key to save Image in Gallery->Image directory";
                    int strX=screenWidth*15/240;
                    int strY=screenHeight*110/320;
                    int strW=screenWidth-screenWidth*30/240;
                    Font myFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
                    LineEnumeration e=new LineEnumeration(myFont,STR_HELP,strW);
                 
                        while(e.hasMoreElements()){
                            
                             font.drawString( g,e.nextElement().toString(),strX,strY,20|Graphics.LEFT,1);
                             strY+=myFont.getHeight();
                        }
                }

            break;
               
                  case STATE_GENDER:
                 
                    drawBackGround(g);      
                    maleIconButton( g);
                     femaleIconButton( g);
                    
                    break;  
        }
// Drawn after the switch so it sits above every other layer.
if(currentState!=STATE_SPLASH && currentState!=STATE_VIDEO)
       drawExitButton(g); 
    }

boolean   scaleIssue = false;   
    /**
     * Holding a key repeats keyPressed, which is how SKIDDING builds up during continuous
     * movement.
     */
    public void keyRepeated(int key)
    {
        keyPressed(key);
    }
    
    /**
     * Commits the action whose flag pointerPressed set, using the current state, and clears that
     * flag; the Back test in the preview instead checks the release coordinates directly.
     */
    public void pointerReleased(int x1,   int y1)
    {
        // exitClick is set by a press on the exit icon; the release drops the camera canvas
        // reference and calls the promotion again.
        if(exitClick)
     {
         canvas= null;
         promotion.callPromotion(mid,promotion); 
     }
         switch(currentState)
        {
            
              case STATE_HELP:
                {
                    if(nextClick)
                    {
                  Display.getDisplay(mid).setCurrent(canvas);
                  canvas.StartPlayer();
                        currentState=STATE_VIDEO;
                        nextClick=false;
                    }
                 }
               break;
               
            case STATE_GENDER:
                 
                    // Both icons may be flagged by one press; female is checked second, so it
                    // wins. The state then moves to the save screen whether or not an icon was
                    // hit.
                    if(maleIconClick)
                    {
                    male=true;
                    }
                    if(femaleIconClick)
                    {
                        male=false;
                    }
                    
                    maleIconClick=false;
                    femaleIconClick=false;
                    currentState=STATE_SAVE_STATE;
                               
                    break;  
              case STATE_SNAP_VIDEO:
                {
                   nextClick=false;
                            
 // Zoom grows scale by 10 and rolls back if checkBoundry reports that the enlarged box no longer
 // fits strictly inside the image. Example: scale 400 gives eye 32; 410 gives eye
 // 80000*410/1000000 = 32 too, so small steps may not change the box.
 if(zoomOutClick)
                        {
                            
                            scale+=10;
                   if(!checkBoundry())
                    {
                      
                      scale-=10; 
                    }
                    
                        zoomOutClick=false;
                      
                        }
                       
                        // OK stores the final box through finalVariable before leaving for the
                        // save screen.
                        if(okPreviewClick)
                        {
                            finalVariable();
                         currentState=STATE_SAVE_STATE;
                         okPreviewClick=false;
                        }
                        
                    if(startBackX<x1&& startBackX+back.getWidth()>x1    && startBackY<y1&& startBackY+back.getHeight()>y1  )
                    {                                Display.getDisplay(mid).setCurrent(canvas);
                  canvas.StartPlayer();
                        currentState=STATE_VIDEO;   
                       backClick=false;
                    }
                    
                }
               break;  
                 case STATE_FINAL_RENDERED_IMAGE:
                    
                    if(backClick)
                    {
                    // Going back from the final view shifts y down by snapFaceLocY, then resets
                    // the gender flags before returning to the preview.
                    y=y+(snapFaceLocY);
                          male=false;
                    maleIconClick=false;
                    femaleIconClick=false;
                        backClick=false;
                   currentState=STATE_SNAP_VIDEO;
                    }
                    if(nextClick)
                    {
                        nextClick=false;
                        currentState=STATE_SAVE_STATE;
                    }
                               
                    break;     
            case STATE_SAVE_STATE:
                    // facebookUploading guards against starting a second upload while one is
                    // running.
                    if(facebookClick && !facebookUploading)
                    {
                        startFacebookUpload();
                    facebookClick=false;
                    }
                    if(backClick)
                    {
                        backClick=false;
                   currentState=STATE_SNAP_VIDEO;
                    }
                   
                    if(saveClick)
                    {
                        try
                        {
                       // listRoots is consulted first; if no root is listed, nextElement throws
                       // and the catch skips saving, but the state below still moves to the
                       // confirmation screen.
                       Enumeration roots = FileSystemRegistry.listRoots();
                    String str = roots.nextElement().toString();
			// The path actually used is the system property for the photos folder; when it is
			// missing, saveImage falls back to the first file-system root.
			str = System.getProperty("fileconn.dir.photos");
                   Random rnd=new Random();   
                   finalRoot=str; 
                   // Name suffix is the absolute random value divided by 10000. Example: 123456789
                   // gives "PhotoEffect_12345".
                   fileName="PhotoEffect_"+Math.abs((rnd.nextInt()))/10000;
                   saveImage(str,fileName);
                        }
                        catch(Exception e)
                        {
         if(DEBUG)
e.printStackTrace();
                        }
                   // The state changes whether or not the save worked; saveImage writes a failure
                   // message into finalRoot and fileName instead, and the confirmation screen
                   // displays them.
                   currentState=STATE_AFTER_SAVED;
                    saveClick=false;
                    }
                               
                    break;  
                    
                     case STATE_AFTER_SAVED:
                  
                    // Retaking a photo resets the box to x=50, y=100, scale 200 before showing the
                    // camera canvas.
                    if(cClick)
                    {
                        
                         x =50;
                         y =100;
                 scale=200;
                      
                 Display.getDisplay(mid).setCurrent(canvas);
                 canvas.StartPlayer();
                        currentState=STATE_VIDEO;
                        cClick=false;
                    }  
                        
                    if(facebookClick && !facebookUploading)
                    {
                        startFacebookUpload();
                    facebookClick=false;
                    }
                   
                    break;  
        }
     }
    /**
     * While the finger drags in the preview, each drag event with zoom-out still held adds another
     * 10 to scale under the same fit check, so holding and dragging zooms continuously.
     */
    public void pointerDragged(    int x1,   int y1)
    {   
        switch(currentState)
        {
              case STATE_HELP:
                {
                       if(x1>startNextX&& x1<startNextX+next.getWidth()    && y1>startNextY&& y1<startNextY+next.getHeight()  )
                    {
                        nextClick=true;
                    }
                 }
               break;
        case STATE_SNAP_VIDEO:
                {
                    moveXY(x1, y1);
           
                    if(zoomOutClick)
                        {
                            scale+=10;
                             if(!checkBoundry())
                    {
                      
                      scale-=10; 
                    }
                    
                        }
         }
           break;
            }
     
    }
     
   /**
    * Hit-tests the tap against the buttons of the current state and sets their press flags. Most
    * actions wait for pointerReleased; the effect button, splash and help screens act here
    * immediately.
    */
   public void pointerPressed(   int x1,  int y1)
    {   
        switch(currentState)
        {
              // Any tap leaves the splash and releases its image before asking for garbage
              // collection.
              case STATE_SPLASH:
                {
                    currentState=STATE_HELP;
                    splashImage=null;
                    System.gc();
                }
               break;
            case STATE_HELP:
                {
       // On the help screen the Next test only sets the flag; the switch to the camera canvas
       // below happens for a tap anywhere.
       if(x1>startNextX&& x1<startNextX+next.getWidth()    && y1>startNextY&& y1<startNextY+next.getHeight()  )
                    {
                        
                        nextClick=true;
                            
                    }
                    
      Display.getDisplay(mid).setCurrent(canvas);
      canvas.StartPlayer();
      currentState=STATE_VIDEO;
                }
               break;
                
            case STATE_GENDER:
            {
                if(maleIconX<x1&& maleIconX+M_iconOff.getWidth()>x1    && maleIconY<y1&& maleIconY+M_iconOff.getHeight()>y1  )
                
                {
                    maleIconClick=true;
                }
                     
                if(femaleIconX<x1&& femaleIconX+M_iconOff.getWidth()>x1    && femaleIconY<y1&& femaleIconY+M_iconOff.getHeight()>y1  )
                
                {
                    femaleIconClick=true;
                }
            
            }
                break;
                
            case STATE_FINAL_RENDERED_IMAGE:{
                
                      if(startBackX<x1&& startBackX+back.getWidth()>x1    && startBackY<y1&& startBackY+back.getHeight()>y1  )
                    
                     {
                         backClick=true;
                     }
                    
              if(x1>startNextX&& x1<startNextX+next.getWidth()    && y1>startNextY&& y1<startNextY+next.getHeight()  )

                   {
                         nextClick=true;
                    }
                
            }
                break;
            
            case STATE_SAVE_STATE:{
                
                      if(startBackX<x1&& startBackX+back.getWidth()>x1    && startBackY<y1&& startBackY+back.getHeight()>y1  )
                    
                     {
                         backClick=true;
                     }
                    
              if(saveX<x1&& saveX+save.getWidth()>x1    && saveY<y1&& saveY+save.getHeight()>y1  )
                    
                {
                    saveClick=true;
                }
      
                if(facebookX<x1&& facebookX+facebook.getWidth()>x1 && facebookY<y1&& facebookY+facebook.getHeight()>y1  )
                
                {
                     facebookClick=true;  
                }
                
            }
                break;
                 
               case STATE_AFTER_SAVED:
                {
                           if(cX<x1&& cX+camera.getWidth()>x1 && cY<y1&& cY+camera.getHeight()>y1  )
                {
                    cClick=true;  
                }
                
                if(facebookX<x1&& facebookX+facebook.getWidth()>x1 && facebookY<y1&& facebookY+facebook.getHeight()>y1  )
                
                {
                     facebookClick=true;  
                }
                  
                }
                 break;
                               
 case STATE_SNAP_VIDEO:
                {
                    moveXY(x1, y1);
                    
                    // The effect button acts on press: it advances type with the same wrap as the
                    // right softkey and re-renders at once through process().
                    if(zoomInX<x1&& zoomInX+ZoomInOn.getWidth()>x1    && zoomInY<y1&& zoomInY+ZoomInOn.getHeight()>y1  )
                    
                {
                    type++;
                    if(type>TOTAL_EFFECT)type=0;
                    process();
                }
                   
                 if(zoomOutX<x1&& zoomOutX+ZoomOutOn.getWidth()>x1 && zoomOutY<y1&& zoomOutY+ZoomOutOn.getHeight()>y1  )
                    {
                      zoomOutClick=true;  
                    }
                    
                    if(okPreviewX<x1&& okPreviewX+ok.getWidth()>x1 && okPreviewY<y1&& okPreviewY+ok.getHeight()>y1  )
                    {
                        okPreviewClick=true;  
                    }
                    
                  if(startBackX<x1&& startBackX+back.getWidth()>x1    && startBackY<y1&& startBackY+back.getHeight()>y1  )
                    {
                        backClick=true;
                    }

                }
               break;
              
        }
   
  // Runs for every state after the switch, so the exit area at the top right answers taps even on
  // the splash screen.
  if(exitX<x1&& exitX+exit.getWidth()>x1 && exitY<y1&& exitY+exit.getHeight()>y1  )
                    {
      exitClick=true;  
         promotion.callPromotion(mid,promotion);
      }
    }
    
     /**
      * Evaluated once, during construction, from the canvas size at that time; at 320x240 it is
      * 10*76800/76800 = 10.
      */
     int RADIUS_SIZE = 10*getWidth()*getHeight()/76800;
    public void moveXY(  int x1,    int y1)
     { 
}
     /**
      * Builds the face box for a candidate centre (x1, y1) and returns true only if all four edges
      * lie strictly inside the image rectangle. As a side effect it refreshes eye and lips from
      * the current scale.
      */
     public boolean checkXY(int x1, int y1)
     { 
        
          // Example at scale 400: eye = 80000*400/1000000 = 32 and lips = 92000*400/1000000 = 36.
          // With x1=50, y1=100 the box spans 45..106 horizontally and 65..161 vertically.
          eye=eyesRatio*scale/(MULTIPLY*MULTIPLY) ;
              lips=lipsRatio*scale/(MULTIPLY*MULTIPLY);
              
                    int sx=x1-eye*HORIZONTALSIDES/MULTIPLY+3;
           
                    int ex=x1+eye+eye*EYEWIDTH/MULTIPLY+eye*HORIZONTALSIDES/MULTIPLY-3;
                    
                     int sy=y1-eye*TOPSIDE/MULTIPLY;

                    int ey=y1+lips+eye*CHICKS/MULTIPLY;
             
             if(sx>snapFaceLocX &&   ex< snapFaceLocX+face.getWidth()  && sy>snapFaceLocY  &&   ey< snapFaceLocY+face.getHeight()     )
             {
                 return true;
       
             }
     return false;
     }
           /**
            * Same test as checkXY, but for the current x and y. Zoom callers raise scale first and
            * undo the change when this returns false.
            */
           public boolean checkBoundry()
     { 
        
          eye=eyesRatio*scale/(MULTIPLY*MULTIPLY) ;
              lips=lipsRatio*scale/(MULTIPLY*MULTIPLY);
              
                    int sx=x-eye*HORIZONTALSIDES/MULTIPLY+3;
           
                    int ex=x+eye+eye*EYEWIDTH/MULTIPLY+eye*HORIZONTALSIDES/MULTIPLY-3;
                    
                     int sy=y-eye*TOPSIDE/MULTIPLY;

                    int ey=y+lips+eye*CHICKS/MULTIPLY;
             
             if(sx>snapFaceLocX &&   ex< snapFaceLocX+face.getWidth()  && sy>snapFaceLocY  &&   ey< snapFaceLocY+face.getHeight()     )
             {
                 return true;
       
             }
     return false;
     }
     
     /**
      * Stores the box for the current x, y and scale into startX..endY, using the same formulas as
      * checkBoundry, when the user confirms the preview.
      */
     public void finalVariable()
      { 
         eye=eyesRatio*scale/(MULTIPLY*MULTIPLY) ;
              lips=lipsRatio*scale/(MULTIPLY*MULTIPLY);
 
                     startX = x-eye*HORIZONTALSIDES/MULTIPLY+3;

                     endX =x+eye+eye*EYEWIDTH/MULTIPLY+eye*HORIZONTALSIDES/MULTIPLY-3;
                    
                    startY=y-eye*TOPSIDE/MULTIPLY;

                     endY=y+lips+eye*CHICKS/MULTIPLY;
      }

    /**
     * Last direction key that moved the box; a different key resets SKIDDING.
     */
    int     pKey=0;
    /**
     * Key counterpart of the pointer handlers. It maps softkeys, number keys and game actions to
     * the same state changes, and moves the face box in the preview with acceleration.
     */
    public void keyPressed(int key)
    {
       int gameAction= getGameAction(key);
     
        // Pound calls the promotion in every state, before the state switch runs.
        if(key==Canvas.KEY_POUND)
            {
                promotion.callPromotion(mid,promotion);
            }
        
        switch(currentState)
        {
             case STATE_SPLASH:
                 {
                      currentState=STATE_HELP;
                    splashImage=null;
                    System.gc();
                 }
               break;
        
            case STATE_HELP:
                {
                    if(key== KeyEvent.getRightSoftkeyCode(this))
                    {
                  Display.getDisplay(mid).setCurrent(canvas);
                  canvas.StartPlayer();
                        currentState=STATE_VIDEO;
                    }
                }
               break;
             
              case STATE_SNAP_VIDEO:
                    
                    {
                 // Left softkey in the preview resets the box to x=50, y=100, scale 200 and
                 // returns to the camera.
                 if(key== KeyEvent.getLeftSoftkeyCode(this))
                    {
                         x =50;
        y =100;
        scale=200;
                       canvas.StartPlayer();
                      
                  Display.getDisplay(mid).setCurrent(canvas);
                        currentState=STATE_VIDEO;
                    }
                    
                  if(key== KeyEvent.getRightSoftkeyCode(this))
                    {
                        
                        type++;
                                        if(type>TOTAL_EFFECT)                       type=0;
                         process();
                            
                    }
                   // Key 7 enlarges the box by 10, rolled back if it no longer fits.
                   if(key== Canvas.KEY_NUM7)
                   {
                        scale+=10;
                         if(!checkBoundry())
                    {
                      
                      scale-=10; 
                    }
                   }
                    
                 // Example: three UP presses in a row test offsets of 1, 2 and 3 pixels above y;
                 // pressing RIGHT next starts again at 1.
                 if(pKey!=key)
                 {
                     SKIDDING=0;
                 }
                         if ((key== Canvas.KEY_NUM2 )||(gameAction== Canvas.UP))
                         {
                         // The step is checked as a whole before any movement. If the box would
                         // touch or cross the image edge, nothing moves, and neither SKIDDING nor
                         // pKey changes.
                         if(checkXY(  x,   y-(1+SKIDDING)))
                         {
                            int preY=y;
                         
                              // Calls moveXY once for each row between the old y and the target,
                              // in the direction of travel.
                              for(int i=preY;i>preY-(1+SKIDDING);i--)moveXY(x,i);
                              SKIDDING++;
                        pKey=Canvas.KEY_NUM2;
                         }
                        
                         }
                         if ((key== Canvas.KEY_NUM8 )||(gameAction== Canvas.DOWN))
                         {
                         
                         if(checkXY(  x,   y+(1+SKIDDING)))
                         
                         {
                            int preY=y;
                         
                              for(int i=preY;i<preY+(1+SKIDDING);i++)moveXY(x,i);
                              
                             SKIDDING++;
                       pKey=Canvas.KEY_NUM8;
                       // The downward move ends with one more moveXY at the current x and y.
                       moveXY(x,y);
                          
                         }
                         
                         }
                         if ((key== Canvas.KEY_NUM4 )||(gameAction== Canvas.LEFT))
                         {
                           if(checkXY(  x-(1+SKIDDING),   y))
                            {
                                int preX=x;
                                for(int i=preX;i>preX-(1+SKIDDING);i--)moveXY(i,y);
                              
                             SKIDDING++;
                                pKey=Canvas.KEY_NUM4;
                             }
                         }
                       
                         if ((key==Canvas.KEY_NUM6 )||(gameAction== Canvas.RIGHT))
                         {
                           if(checkXY(  x+(1+SKIDDING),   y))
                            {
                                int preX=x;
                                for(int i=preX;i<preX+(1+SKIDDING);i++)moveXY(i,y);
                             SKIDDING++;
                                pKey=Canvas.KEY_NUM6;
                             }
                         }
                         
                         // Fire or the middle softkey confirms like the OK button: it records the
                         // box and goes to the save screen.
                         if (  (gameAction== Canvas.FIRE)||key== KeyEvent.getMiddleSoftkeyCode(this))
                         {
                             
            okPreviewClick=true;
                            finalVariable();
                        currentState=STATE_SAVE_STATE; 
                         }
                        }
                
               break;  
                 case STATE_FINAL_RENDERED_IMAGE:
                    
                    // In the final view, right goes to saving and left returns to the preview with
                    // y shifted by snapFaceLocY, the same as Back on touch.
                    if(key== Canvas.KEY_NUM6||gameAction==Canvas.RIGHT)
                    {
                        currentState=STATE_SAVE_STATE;
                        
                    }
                    if(key== Canvas.KEY_NUM4||gameAction==Canvas.LEFT)
                    {           y=y+(snapFaceLocY);
                   currentState=STATE_SNAP_VIDEO;
                    }
                               
                    break;      
                    
              case STATE_SAVE_STATE:
                    if(key== KeyEvent.getLeftSoftkeyCode(this))
                    {
                        currentState=STATE_SNAP_VIDEO;
                    }
                    // Right softkey starts an upload unless one is already running; facebookClick
                    // is raised only for the duration of the call.
                    if(key== KeyEvent.getRightSoftkeyCode(this))
                    { 
                      facebookClick=true;  
                        
                        if(!facebookUploading)
                        startFacebookUpload();
                        
                    facebookClick=false;
                    }
                    
                    // Saves with the same path and name rules as the Save button, except that
                    // finalRoot is set only inside saveImage.
                    if(key== KeyEvent.getMiddleSoftkeyCode(this)||gameAction== Canvas.FIRE)
                    {
                        try
                        {
                       Enumeration roots = FileSystemRegistry.listRoots();
                    String str = roots.nextElement().toString();
			str = System.getProperty("fileconn.dir.photos");
                   Random rnd=new Random();
                   fileName="PhotoEffect_"+Math.abs((rnd.nextInt()))/10000; 
                        saveImage(str,fileName);
                        }
                        catch(Exception e)
                        {
         if(DEBUG)
e.printStackTrace();
                        }
                          currentState=STATE_AFTER_SAVED;
                   
                    }
                              
                    break;  
                    
                 case STATE_AFTER_SAVED:
                        
                    if(key==KeyEvent.getLeftSoftkeyCode(this))
                    {
                         x =50;
        y =100;
        scale=200;
                      
       canvas.StartPlayer();
                  Display.getDisplay(mid).setCurrent(canvas);
                        currentState=STATE_VIDEO;
                    }  
                        
                    if(key==KeyEvent.getRightSoftkeyCode(this))
                    {
                   facebookClick=true;
            if(!facebookUploading)
                        startFacebookUpload();
                        
                    facebookClick=false;
                    }
                   
                    break;  
    
        }
        
     }
 
     /**
      * Face box in screen coordinates, written by finalVariable when the preview is confirmed and
      * recomputed by paint while previewing.
      */
     int startX=0;
     int endX =0;
     int startY=0;
     int endY =0;
    boolean SNAP_TAKEN=false;
    int previosState;
    Image blackWhiteSketch;
    Image coloredSketch;
    
     /**
      * Loop body runs about every 80 ms: it refreshes scaleIssue, flips arrowFlip, loads the
      * captured pixels when the loading state is reached, and requests a repaint. Any exception
      * calls the promotion and records its text, and the loop continues.
      */
     public  void run() 
    {
        while (!appEnd) 
        {

 if( scale>=SCALE_LIMIT)
              {
                  scaleIssue=false;
              }
 else
 {
     scaleIssue=true;
 }
           try
            {
                                 
              if     (arrowFlip)   arrowFlip=false;
              else                 arrowFlip=true;
              
          // Pixel loading happens only while in STATE_SNAP_LOADING with face set, so setFace must
          // come before that state is entered.
          if (STATE_SNAP_LOADING==currentState && face != null)
          {

              int finalImageWidth=0;
              int finalImageHeight=0;
              
              if(!NON_CAMERA)
              {
              // Both arrays are reallocated for each new image. renderedData starts as a copy of
              // data, so the preview first shows the unfiltered photo until an effect is chosen.
              data = new int[face.getWidth()*face.getHeight()];
              renderedData = new int[face.getWidth() * face.getHeight()];
              face.getRGB(data,0,face.getWidth(),0,0,face.getWidth(),face.getHeight());
              for (int i=0;i<face.getWidth()*face.getHeight();i++)
              {
                  renderedData[i]=data[i];                 
              }

              insideProcess=true;
              currentState=STATE_SNAP_VIDEO;
              }
              else
              {
                  // Without a camera, a bundled image is loaded instead, and only data is filled.
                  face = Image.createImage("/w1.jpg");   
                  finalImageWidth=face.getWidth();
                  finalImageHeight=face.getHeight();                       
              data = new int[finalImageWidth*finalImageHeight];
              face.getRGB(data,0,finalImageWidth,0,0,finalImageWidth,finalImageHeight);
              }
              
            cameraVisible=false;  
            okPreviewClick=false;
          }
          
                // The sleep sets the frame rate for the spinner and the button flips.
                Thread.sleep(80);
                repaint();
            }
          
           catch (Exception e)
           {
               promotion.callPromotion(mid,promotion);
 
           processString=e.toString(); 
           
            System.out.println("MARLO_____________________1"+processString);
if(DEBUG)
e.printStackTrace();
           }
        }
        
    }
    
    /**
     * Nearest-neighbour resize of a row-major pixel array from x by y to x2 by y2: each output
     * pixel copies the source at (xx*x/x2, yy*y/y2). Example: halving a width of 4 reads source
     * columns 0 and 2.
     */
    private int[] reescalaArray(int ini[],int x, int y, int x2, int y2){
        int out[]=new int[x2*y2];
        for (int yy=0;yy<y2;yy++){
            int dy=yy*y/y2;
            for (int xx=0; xx<x2;xx++){
                int dx=xx*x/x2;
                out[x2*yy+xx]=ini[x*dy+dx];
            }
        }
        return out;
}
/**
 * Same nearest-neighbour sampling as reescalaArray, but each sampled pixel is passed through
 * pixelXRAY.
 */
private int[] reescalaArrayXRAY(int ini[],int x, int y, int x2, int y2){
    int out[]=new int[x2*y2];
    for (int yy=0;yy<y2;yy++){
        int dy=yy*y/y2;
        for (int xx=0; xx<x2;xx++){
            int dx=xx*x/x2;
            out[x2*yy+xx]=pixelXRAY(ini[x*dy+dx]);
        }
    }
    return out;
}

    /**
     * Compares the boosted luminance of r with the boosted inverted luminance of o. When they are
     * equal it returns r unchanged; otherwise it returns a blue-tinted grey built from r's
     * luminance. MAX_d of 0 throws ArithmeticException in the PERCENT division.
     */
    public int pixelXRAY_DIST(int o,int r,int d,int MAX_d)
    {
        int increaseB=150;
        int reduceRG=80;
     int PERCENT=d*100/MAX_d;
 
            int pickColor = r;

// extract each color component 
int a = (pickColor >> 24) & 255;
int red = (pickColor >> 16) & 255;
int green = (pickColor >> 8) & 255;
int blue = (pickColor >> 0) & 255;
// Weighted luminance with weights summing to 10000, so the result stays within 0..255.
int avg =(2126*red+7152*green+722*blue)/10000;                       
int avg1;
if((avg*increaseB)/100>255 )  avg1 =255;
else                                avg1 =(avg*increaseB)/100;

 pickColor = o;
int red1 = (pickColor >> 16) & 255;
int green1 = (pickColor >> 8) & 255;
int blue1 = (pickColor >> 0) & 255;
 int avg2=(2126*red1+7152*green1+722*blue1)/10000;
avg2=255-avg2;
int avg3;
if((avg2*increaseB)/100>255 ) avg3=255;
else                                avg3 =(avg2*increaseB)/100;
 
if(avg1==avg3) return r;
        return  0xff000000 | 
(((avg*reduceRG)/100) << 16) |
       (((avg*reduceRG)/100) << 8)  |
        avg1;

    }
    
    /**
     * Inverts the pixel's weighted luminance and tints it: red and green get 80% of it, blue 150%
     * capped at 255. Alpha is forced opaque.
     */
    public int pixelXRAY(int o)
    {
    int pickColor = o;

// extract each color component 
int a = (pickColor >> 24) & 255;
int red = (pickColor >> 16) & 255;
int green = (pickColor >> 8) & 255;
int blue = (pickColor >> 0) & 255;

int avg =   (2126*red+7152*green+722*blue)/10000;                       
avg=255-avg;
int increaseB=150;
int reduceRG=80;
int avg1;
if((avg*increaseB)/100>255 )  avg1 =255;
else                                avg1 =(avg*increaseB)/100;
      // Example: a black pixel inverts to 255, giving red = green = 204 and blue = 255; mid grey
      // 128 inverts to 127, giving 101, 101, 190.
      return  0xff000000 | 
(((avg*reduceRG)/100) << 16) |
       (((avg*reduceRG)/100) << 8)  |
        avg1;
    }
    
       /**
        * Encodes renderedData at face's size through PNG.toPNG and writes it to a new file named
        * str + name + "_1.png". It returns false on every path; the outcome is visible only
        * through finalRoot and fileName.
        */
       private boolean saveImage(String str,String name)
    {
try{
    System.out.println("FINAL IMAGE="+face.getHeight()+"   "+face.getWidth());            
 byte b[] = PNG.toPNG(face.getWidth(),face.getHeight(),renderedData);

   System.out.println(str+name+".png");
       
        if(str==null || str.equals("null") || str.equals(""))
        {
               Enumeration drives = FileSystemRegistry.listRoots();
        String root = (String) drives.nextElement();
        
        str = "file:///"+root;
        }
          
		finalRoot=str;
        // create() is called before opening the stream, so an existing file of that name throws
        // and is reported through the catch below.
        FileConnection m_hFile = (FileConnection)Connector.open(str+name+"_1.png",Connector.READ_WRITE );
            m_hFile.create();
        
        OutputStream os     = m_hFile.openOutputStream();
                
                os.write(b);
                   
 os.close();
        m_hFile.close();
           
           } 
         catch(Exception ex){
             
             // On any failure these messages replace the location and name that the confirmation
             // screen shows.
             finalRoot="Handset Not Supported";
             
             fileName="Null";
                     
if(DEBUG)
ex.printStackTrace();
         }
        
        return false;
    }
           
     /**
      * Opaque channel-wise mean of two pixels. Example: red 100 and 201 give 150.
      */
     public int replacePixelAvg(int o,int p)
     {
                  
int pickColor = o;
int red = (pickColor >> 16) & 255;
int green = (pickColor >> 8) & 255;
int blue = (pickColor >> 0) & 255;

pickColor = p;
int red1 = (pickColor >> 16) & 255;
int green1 = (pickColor >> 8) & 255;
int blue1 = (pickColor >> 0) & 255;
return 0xFF000000 | 
(((red+red1)/2) << 16) |
       (((green+green1)/2) << 8)  |
        (blue+blue1)/2;
    }
    
    /**
     * Blends two pixels only when they are close: if the summed absolute channel difference is
     * under 80, the channel means are returned; otherwise o's colour is returned with full alpha.
     * Example: (100,100,100) and (120,110,100) differ by 30, so the result is (110,105,100).
     */
    public int replaceSamePixelAvg(int o, int p)
		{
			int pickColor = o;
			boolean same=false;
			int r = (pickColor>>16) & 0xff;
			int g = (pickColor>>8) & 0xff;
			int b = (pickColor) & 0xff;
			pickColor = p;
			int r1 = (pickColor>>16) & 0xff;
			int g1 = (pickColor>>8) & 0xff;
			int b1 = (pickColor) & 0xff;
                        if(Math.abs(r-r1)+Math.abs(g-g1)+Math.abs(b-b1)<80)
                        {
                        
			return  0xff000000 |
                                (((r+r1)/2)<<16) |
                                (((g+g1)/2)<<8) |
                                ((b+b1)/2);
                        }
                                      return  0xff000000 |
                                (((r))<<16) |
                                (((g))<<8) |
                                ((b));
			
		}
        /**
         * Despite the colour extraction, only alpha decides the result: true for alpha below 50.
         */
        public boolean ifWhitePixel(int o)
        {
              int pickColor = o;

// extract each color component 
int a = (pickColor >> 24) & 255;
int r = (pickColor >> 16) & 255;
int g = (pickColor >> 8) & 255;
int b = (pickColor >> 0) & 255;
                    
            if(a<50)return true;
return false;
      
        }
        
           /**
            * Shifts red by a quarter of the difference between p's and o's channel averages, then
            * rebuilds green and blue from o's original red:green and blue:green ratios in
            * thousandths, so the hue proportions are kept. A pixel with green 0 is returned
            * unchanged.
            */
           public int replacePixelTexture(int o,int p)
     {
                  
int pickColor = o;
int a = (pickColor >> 24) & 255 ;
int red = (pickColor >> 16) & 255;
int green = (pickColor >> 8) & 255;
int blue = (pickColor >> 0) & 255;
int  avg =(red+green+blue)/3;

pickColor = p;
int a1 = (pickColor >> 24) & 255;
int red1 = (pickColor >> 16) & 255;
int green1 = (pickColor >> 8) & 255;
int blue1 = (pickColor >> 0) & 255;
int avg1= (red1+green1+blue1)/3;

 int R=0,B=0;
 int m=MULTIPLY;
 // Example: o=(100,50,25) and p averaging 250 against o's 58 gives a difference of 192, so red
 // becomes 148; R=2000 and B=500 then yield green 74 and blue 37.
 if(green>0)
 {
  R=red*m/green;
  B=blue*m/green;   
  if(R>0 && B>0)
  {
      if(avg1-avg>100)
      {
     red+=(avg1-avg)/4;
     green=red*m/R;
     blue=B*green/m;     
      }
      else
      {
        // Difference of 100 or less subtracts a quarter of it, so a p darker than o raises red
        // here instead.
        red-=(avg1-avg)/4;
     green=red*m/R;
     blue=B*green/m;   
      }
  }
red=(red>255) ? 255:red;
red=(red<0) ? 0:red;
green=(green>255) ? 255:green;
green=(green<0) ? 0:green;
blue=(blue>255) ? 255:blue;
blue=(blue<0) ? 0:blue;

 }               
return (a << 24) |
        (red << 16) |
       ( green << 8)  |
        blue;
    }
           /**
            * Applies the same per-channel formula as replaceOVERLAY and keeps o's alpha.
            */
           public int replacePixelTextureAlpha(int o,int p)
     {
       
         int MULTIPLY=1000;
                  
int pickColor = o;
int a = (pickColor >> 24) & 255 ;
int red = (pickColor >> 16) & 255;
int green = (pickColor >> 8) & 255;
int blue = (pickColor >> 0) & 255;
int  avg =(red+green+blue)/3;

pickColor = p;
int a1 = (pickColor >> 24) & 255;
int red1 = (pickColor >> 16) & 255;
int green1 = (pickColor >> 8) & 255;
int blue1 = (pickColor >> 0) & 255;
int avg1= (red1+green1+blue1)/3;
  
red=(red+2*red1*(255-red)/255)*red/255;
green=(green+2*green1*(255-green)/255)*green/255;
blue=(blue+2*blue1*(255-blue)/255)*blue/255;

return (a << 24) |
        (red << 16) |
       ( green << 8)  |
        blue;
    }
     
            /**
             * Plain mean of the three channels, ignoring alpha.
             */
            public int pixelAvg(int o)
     {
        int  pickColor = o;             
// extract each color component 
int a = (pickColor >> 24) & 255;
int red = (pickColor >> 16) & 255;
int green = (pickColor >> 8) & 255;
int blue = (pickColor >> 0) & 255;
int avg =   (red+green+blue)/3; 
return avg;

}
     /**
      * Replaces each channel with the plain mean and keeps the original alpha.
      */
     public int grayScale(int o)
     {
        int  pickColor = o;             
// extract each color component 
int a = (pickColor >> 24) & 255;
int red = (pickColor >> 16) & 255;
int green = (pickColor >> 8) & 255;
int blue = (pickColor >> 0) & 255;
int avg =   (red+green+blue)/3; 
                return   (a << 24) | 
       (avg << 16) |
       (avg << 8)  |
        avg;
}
      
    /**
     * Darkens by lowering red by 30, then derives green and blue from the original ratios so the
     * tint is kept. Example: (130,65,40) gives R=2000 and B=615, so the result is (100,50,30).
     * Pixels with green 0 only pass through the clamps.
     */
    public int darkPixel(int o)
     {
int pickColor = o;
int a = (pickColor >> 24) & 255;
int red = (pickColor >> 16) & 255;
int green = (pickColor >> 8) & 255;
int blue = (pickColor >> 0) & 255;

 int R=0,B=0;
 int m=MULTIPLY;
 if(green>0)
 {
  R=red*m/green;
  B=blue*m/green;  
  red-=30;
      green=red*m/R;
      blue=B*green/m;    
   }

red=(red>255) ? 255:red;
red=(red<0) ? 0:red;
green=(green>255) ? 255:green;
green=(green<0) ? 0:green;
blue=(blue>255) ? 255:blue;
blue=(blue<0) ? 0:blue;

return (a << 24) |
(red << 16) |
(green << 8)  |
        blue; 
    }
              
    /**
     * Adds 20 to each channel and clamps at 255, keeping alpha.
     */
    public int lightPixel(int o)
     {        
int pickColor = o;
int a = (pickColor >> 24) & 255;

int red = (pickColor >> 16) & 255;
int green = (pickColor >> 8) & 255;
int blue = (pickColor >> 0) & 255;

red=red+20;
green=green+20;
blue=blue+20;

red=(red>255) ? 255:red;
red=(red<0) ? 0:red;
green=(green>255) ? 255:green;
green=(green<0) ? 0:green;
blue=(blue>255) ? 255:blue;
blue=(blue<0) ? 0:blue;

return (a << 24) |
(red << 16) |
(green << 8)  |
        blue; 
    }
    
    /**
     * insideProcess marks that pixel work is under way; percentProcess is the progress figure
     * shown on the loading screen.
     */
    boolean insideProcess=false;
    int percentProcess=0;
    /**
     * Builds two sketch images from image in three passes: a 13x13 weighted blur of the inverted
     * grey image, a colour dodge of the grey image against that blur (blackWhiteSketch), and a
     * recolouring of the original toward the sketch's grey level (coloredSketch). It finishes by
     * switching to the preview state.
     */
    public void processSketchMe(Image image)
    {
         insideProcess=true;
    
        int data[] = new int[image.getWidth() * image.getHeight()];
        int w=image.getWidth();
        int h=image.getHeight();
        image.getRGB(data,0,image.getWidth(),0,0,image.getWidth(),image.getHeight());
        
        int    dest[] =new int[w*h];
        int    dest1[] =new int[w*h];
         int     i,j;
        
         // Symmetric 13x13 weight table with 1000 at the centre and smaller values toward the
         // edges; the weights are normalised per pixel below.
         int BRUSH[][]={  {460,476,494,516,542,579,678,579,542,516,494,476,460  } ,
                {476,493,511,533,561,599,702,599,561,533,511,493,476  } ,
                {494,511,531,554,582,622,728,622,582,554,531,511,494  } ,
                {516,533,554,578,608,649,760,649,608,578,554,533,516  } ,
                {542,561,582,608,639,682,799,682,639,608,582,561,542  } ,
                {579,599,622,649,682,728,853,728,682,649,622,599,579  } ,
                {678,702,728,760,799,853,1000,853,799,760,728,702,678   } ,
                {579,599,622,649,682,728,853,728,682,649,622,599,579   } ,
                {542,561,582,608,639,682,799,682,639,608,582,561,542   } ,
                {516,533,554,578,608,649,760,649,608,578,554,533,516   } ,
                {494,511,531,554,582,622,728,622,582,554,531,511,494    } ,
                {476,493,511,533,561,599,702,599,561,533,511,493,476   } ,
                {460,476,494,516,542,579,678,579,542,516,494,476,460   } };

    int TOTAL=100953;
    int   size =13;
    // Total counter steps: 169 kernel positions per pixel plus one per pixel in each of the two
    // later passes. val12 counts the same steps, so the percentage climbs to just under 100.
    // Example: 100x100 gives 10000*171 = 1710000 steps.
    int TOTAL_PER = ((w*h)*(size*size))+h*w+h*w;
   int val12 =0;
 
        // weighted blur of the inverted gray image
        for( i=0;i<h;i++)
    {
      for( j=0;j<w;j++)
      {   
          percentProcess = (val12*100)/(TOTAL_PER);
           int  avg =0;
           int TOTAL_MIN=0;

            // val12 is incremented for every kernel position, including those off the image, so
            // the progress total matches exactly.
            for(   int ii=i-(size/2);ii<i+(size/2)+1;ii++)
          for(   int jj=j-(size/2);jj<j+(size/2)+1;jj++)
            {val12++;
                 // Off-image neighbours are skipped; their weights are also left out of TOTAL_MIN.
                 if(ii>-1 && ii<h && jj>-1 && jj<w  )
            {
                 int R=(data[ii*w+jj]>>16)&0xff;
             int G=(data[ii*w+jj]>>8)&0xff;
             int B=(data[ii*w+jj])&0xff;
              int    avg3 =(R+G+B)/3;    
                  int  iAvg =(255-avg3);
                                     
                avg+=(iAvg*BRUSH[ii-(i-(size/2))][jj-(j-(size/2))]);
                TOTAL_MIN+=BRUSH[ii-(i-(size/2))][jj-(j-(size/2))];
             
             }
               
          }  
                                    
        // Dividing by the sum of the weights actually used keeps edge pixels a true weighted mean.
        // At a corner only 7x7 of the 13x13 entries fall inside the image.
        avg=avg/TOTAL_MIN;
                    
     dest1[i*w+j]=   (0xff000000) |((avg)<<16)| ( (avg)<<8)|((avg))                ;        
              
      }
    }
    
      int val;
        // color dodge of the gray image with the blurred inverse
       for( i=0;i<data.length;i++)
                    {
                         percentProcess = ((val12*100)/(TOTAL_PER));
val12++;
                      int  avgT =(     dest1[i]>>16)&0xff;                          
                          int R=(data[i]>>16)&0xff;
           int  G=(data[i]>>8)&0xff;

              int    B=(data[i])&0xff;  
                   int avgB=(R+G+B)/3;
                  if(avgT>255)
                      val=255;       
                 else{
                 // Colour dodge: the grey value is brightened by dividing by the inverse of the
                 // blurred inverse, with 1 added to avoid dividing by zero, then capped at 255.
                 // Example: grey 100 with blur 155 gives 255*100/101 = 252; with blur 0 it gives
                 // 99.
                 val=(255*(avgB))/((255-avgT)+1);  
                if(val>255)val=255;}
                   
     dest[i]=(         (0xff000000)  |(val<<16)| (val<<8)|(val) );
         
    }
    
    blackWhiteSketch=  Image.createRGBImage(dest, image.getWidth(), image.getHeight(), false);

          for( i=0;i<data.length;i++)
                    {
                         percentProcess = ((val12*100)/(TOTAL_PER));
val12++;
          int  avgT =(dest[i]>>16)&0xff;
                         
           int R=(data[i]>>16)&0xff;
           int G=(data[i]>>8)&0xff;
           int B=(data[i])&0xff;  
                   
// Luminance with integer weights summing to 100.
int Y=(R*30+G*59+B*11)/100;

// Every channel is shifted by the same amount, so the pixel's luminance moves to the sketch grey
// while channel differences are kept. Example: (200,100,50) has Y 124; sketch 250 adds 126, giving
// (255,226,176) after the cap.
R+=(avgT-Y);
G+=(avgT-Y);
B+=(avgT-Y);

                             if(R>255)R=255;
                            if(G>255)G=255;
                            if(B>255)B=255;
                   
                      dest[i]=      (0xff000000)   |((R)<<16)| ((G)<<8)|((B))                               ;
        
    }
      coloredSketch =Image.createRGBImage(dest, image.getWidth(), image.getHeight(), false);
          
      SNAP_TAKEN=true;

                currentState=STATE_SNAP_VIDEO;
        
        insideProcess=false;
    }
    
   /**
    * Set when an upload starts; the handlers test it so a second upload is not started while it is
    * true.
    */
   boolean facebookUploading=false;
    /**
     * Wraps the current renderedData in an Image with face's size and stores it in renderedFace,
     * raises the uploading flag, and starts FacebookUploadThread with a reference back to this
     * canvas.
     */
    public void startFacebookUpload()
    {
        
        renderedFace=Image.createRGBImage(renderedData, face.getWidth(),face.getHeight(), false);
           facebookUploading=true;    
       new FacebookUploadThread(this).start();  
    }
    
    /**
     * Renders effect number type from a fresh copy of face into renderedData. Most cases run a
     * colour filter and then draw a frame of a given colour and corner size over the same array.
     */
    public void process()
                {             
                 System.out.println("TYPE  "+type);
                 // renderedData is cleared first, so if a filter throws, paint meets a null array
                 // and its catch skips the photo.
                 renderedData = null;
              
         // The filters overwrite the array they are given, so data is reloaded from face here to
         // make every effect start from the unfiltered image instead of stacking on the previous
         // one. data must already be sized for face.
         face.getRGB(data,0,face.getWidth(),0,0,face.getWidth(),face.getHeight());
                switch(type)
                {
                    case 0:
                                    
		// Case 0: stretch of red and green between 50 and 205, then a black frame with rounded
		// corners of size 6.
		renderedData= EFFECTS_XPRO2_ORANGE(data, face.getWidth(), face.getHeight(), 50);
                renderedData= createBorder(renderedData, face.getWidth(), face.getHeight(),0,6);
                            break;
                            
                    case 1:
                    // Case 1 is the only one that uses the two-tone frame.
                    renderedData= EFFECTS_LOMOFI(data, face.getWidth(), face.getHeight());
                        renderedData= createWhiteBlackBorder(renderedData, face.getWidth(), face.getHeight());
                        break;  
                    case 2:
                    renderedData= EFFECTS_EARLYBIRD(data, face.getWidth(), face.getHeight());
                    renderedData= createBorder(renderedData, face.getWidth(), face.getHeight(),0xEFEFEF,10);             
                        break;
                        
                    case 3:
                    renderedData= EFFECTS_LILY(data, face.getWidth(), face.getHeight());
                     renderedData= createBorder(renderedData, face.getWidth(), face.getHeight(),0,4);      
                    break;
                   
                    case 4:
                    renderedData= EFFECTS_POPROCKET(data, face.getWidth(), face.getHeight());
                     renderedData= createBorder(renderedData, face.getWidth(), face.getHeight(),0,4);      
                    break;
                    
                    case 5:
                     renderedData= EFFECTS_GOTHAM(data, face.getWidth(), face.getHeight());  
                         renderedData= createBorder(renderedData, face.getWidth(), face.getHeight(),0,2);      
                        break; 
                    
                    case 6:
                        
                     renderedData= EFFECTS_INKWELL(data, face.getWidth(), face.getHeight());     
                       renderedData= createBorder(renderedData, face.getWidth(), face.getHeight(),0xEFEFEF,2);            
                        break;  
                    case 7:
                        
                     renderedData= EFFECTS_APOLLO(data, face.getWidth(), face.getHeight());     
                       renderedData= createBorder(renderedData, face.getWidth(), face.getHeight(),0xEFEFEF,2);            
                        break; 
                    case 8:
                        
                     renderedData= EFFECTS_NASHVILLE(data, face.getWidth(), face.getHeight());     
                       renderedData= createBorder(renderedData, face.getWidth(), face.getHeight(),0,2);            
                        break;                        
                        // Case 9 applies only the hard-light tint, with no frame.
                        case 9:
                        
                     renderedData= EFFECTS_LORDKELVIN(data, face.getWidth(), face.getHeight());     
                        break;                        
                        case 10:
                        
                     renderedData= EFFECTS_1977(data, face.getWidth(), face.getHeight());     
                     renderedData= createBorder(renderedData, face.getWidth(), face.getHeight(),0xEFEFEF,2);            
                        
                    case 11:
                        
                    // Type 11 shows data unchanged; renderedData then is the same array as data,
                    // which the next process() call reloads.
                    renderedData=data;   
                            break;
                }   
       }
    /**
     * Paints a solid frame of height/30 pixels in color on all four edges, then rounds each inner
     * corner: a square of border*corner pixels is inset by the frame, and its pixels outside the
     * inscribed quarter circle, on the side toward the corner, are filled with the same color. It
     * works in place and returns rgb.
     */
    public int[] createBorder(int rgb[], int width, int height,int color,int corner)
    {
    // Example: height 240 gives an 8 pixel frame.
    int border=height/30;
    
   // Each i paints row i and row height-1-i across the full width, plus columns i and width-1-i
   // down the full height.
   for(int i=0;i<border;i++)
        {
        for(int j=0;j<width;j++)
        {
            rgb[i*width+j]=color;           
        }  
         
        for(int j=0;j<height;j++)
        {
            rgb[j*width+i]=color;           
        }          
        for(int j=0;j<height;j++)
        {
            rgb[j*width+width-i-1]=color;           
        }       
        for(int j=0;j<width;j++)
        {
            rgb[(height-1-i)*width+j]=color;           
        }
    }
    
    int n=corner;
    
    // round off the four corners
   for(int i=border;i<border+(border*n);i++)
    {
   for(int j=border;j<border+(border*n);j++)
    {
       // Indexing is rgb[j*width+i], so i is the column and j the row. Example with border 8 and
       // corner 6: the square is 48 pixels wide with centre 32 and radius 24; pixel (10,10) lies
       // 31 from the centre, beyond the radius and in the corner quadrant, so it is painted.
       int d=(int)Math.sqrt((i-border-(border*n/2))*(i-border-(border*n/2))+(j-border-(border*n/2))*(j-border-(border*n/2)));
        if(d>border*n/2 && i< border+(border*n/2) && j< border+(border*n/2))
        {                                   
                rgb[j*width+i]=color;
        }              
    }}
    
    // Top-right corner: columns run leftward from the inner frame edge, and the quarter circle is
    // mirrored about the centre at width-border-border*n/2.
    for(int i=width-border;i>width-(border*n)-border;i--)
    {
   for(int j=border;j<border+(border*n);j++)
    {
       int d=(int)Math.sqrt((i-width+border+(border*n/2))*(i-width+border+(border*n/2))+(j-border-(border*n/2))*(j-border-(border*n/2)));
        if(d>border*n/2 && i>  width-border-(border*n/2) && j< border+(border*n/2))
        {                                   
                rgb[j*width+i]=color;
        }              
    }}
    
    // Bottom-right corner, mirrored in both axes.
    for(int i=width-border;i>width-(border*n)-border;i--)
    {
   for(int j=height-border;j>height-(border*n)-border;j--)
    {
       int d=(int)Math.sqrt((i-width+border+(border*n/2))*(i-width+border+(border*n/2))+(j-height+border+(border*n/2))*(j-height+border+(border*n/2)));
        if(d>border*n/2 &&   i>  width-border-(border*n/2) && j> height-border-(border*n/2))
        {                                   
                rgb[j*width+i]=color;
        }              
    }}
    
    // Bottom-left corner, mirrored vertically.
    for(int i=border;i<border+(border*n);i++)
    {
   for(int j=height-border;j>height-(border*n)-border;j--)
    {
       int d=(int)Math.sqrt((i-border-(border*n/2))*(i-border-(border*n/2))+(j-height+border+(border*n/2))*(j-height+border+(border*n/2)));
        if(d>border*n/2 && i <  border+(border*n/2) && j> height-border-(border*n/2))
        {                                   
                rgb[j*width+i]=color;
        }              
    }}
    
    return rgb;
    }
    
     /**
      * Draws a light frame height/20 wide, then overwrites its outer part with a dark frame
      * height/30 wide. Example: height 240 gives 8 dark pixels at the edge followed by 4 light
      * ones.
      */
     public int[] createWhiteBlackBorder(int rgb[], int width, int height)
    {
    int border=height/20;
    
    int wcolor=0xffe1e1e1;
    int bcolor=0xff191919;
    
   for(int i=0;i<border;i++)
        {
        for(int j=0;j<width;j++)
        {
            rgb[i*width+j]=wcolor;           
        }     
        for(int j=0;j<width;j++)
        {
            rgb[(height-1-i)*width+j]=wcolor;           
        }   
          
        for(int j=0;j<height;j++)
        {
            rgb[j*width+i]=wcolor;           
        }          
        for(int j=0;j<height;j++)
        {
            rgb[j*width+width-i-1]=wcolor;           
        }       
    }
     border=height/30;
   for(int i=0;i<border;i++)
        {
        for(int j=0;j<width;j++)
        {
            rgb[i*width+j]=bcolor;           
        }     
        for(int j=0;j<width;j++)
        {
            rgb[(height-1-i)*width+j]=bcolor;           
        }       
        for(int j=0;j<height;j++)
        {
            rgb[j*width+i]=bcolor;           
        }          
        for(int j=0;j<height;j++)
        {
            rgb[j*width+width-i-1]=bcolor;           
        }    
    }
    
    return rgb;
    }
/**
 * Linear contrast stretch of red and green around the middle, with blue left alone. size sets how
 * many levels at each end are pushed to 0 and 255; the arithmetic is integer thousandths.
 */
public int[] EFFECTS_XPRO2_ORANGE(int rgb[], int width, int height,int size)
{

int MULTIPLY = 1000;
int n=size;
// Example with size 50: m = -255000/155 = -1645 and c = -337. Red 50 maps to 0, 128 stays 128, and
// 205 reaches 255, so everything outside 50..205 is clipped by checkRGB.
int m=-1*(255*MULTIPLY)/(255-2*n);
int c=(m*(255-n))/MULTIPLY;

int i;
for (i=0;i<width*height;i++){
int pickColor = rgb[i];
int red = (pickColor >> 16) & 255;
int green = (pickColor >> 8) & 255;
int blue = (pickColor >> 0) & 255;
//m*x-c 
     red=255-(( (m*red)/MULTIPLY)-c);
          green=255-((( (m*green)/MULTIPLY)-c));
     
    red=checkRGB(red);green=checkRGB(green);blue=checkRGB(blue);
           rgb[i]=(0xff000000) |
        (red << 16) |
       (green << 8)  |
        (blue);
      
}

return rgb;
}


/**
 * Same stretch as the orange variant, applied to red and blue.
 */
public int[] EFFECTS_XPRO2_PURPLE(int rgb[], int width, int height,int size)
{

int MULTIPLY = 1000;
int n=size;
int m=-1*(255*MULTIPLY)/(255-2*n);
int c=(m*(255-n))/MULTIPLY;

int i;
for (i=0;i<width*height;i++){
int pickColor = rgb[i];
int red = (pickColor >> 16) & 255;
int green = (pickColor >> 8) & 255;
int blue = (pickColor >> 0) & 255;
//m*x-c 
     red=255-(( (m*red)/MULTIPLY)-c);
          blue=255-((( (m*blue)/MULTIPLY)-c));
     
  red=checkRGB(red); green=checkRGB(green); blue=checkRGB(blue);
           rgb[i]=(0xff000000) |
        (red << 16) |
       (green << 8)  |
        (blue);
      
}

return rgb;
}


/**
 * Same stretch applied to green and blue. With size 10, levels 10..245 are spread over 0..255.
 */
public int[] EFFECTS_XPRO2_CYAN(int rgb[], int width, int height,int size)
{

int MULTIPLY = 1000;
int n=size;
int m=-1*(255*MULTIPLY)/(255-2*n);
int c=(m*(255-n))/MULTIPLY;

int i;
for (i=0;i<width*height;i++){
int pickColor = rgb[i];
int red = (pickColor >> 16) & 255;
int green = (pickColor >> 8) & 255;
int blue = (pickColor >> 0) & 255;
//m*x-c 
     green=255-(( (m*green)/MULTIPLY)-c);
          blue=255-((( (m*blue)/MULTIPLY)-c));
     
  red=checkRGB(red); green=checkRGB(green); blue=checkRGB(blue);
           rgb[i]=(0xff000000) |
        (red << 16) |
       (green << 8)  |
        (blue);
      
}

return rgb;
}

/**
 * Applies +5% contrast and then an overlay with a pale yellow, in place.
 */
public int[] EFFECTS_LOMOFI(int rgb[], int width, int height)
{

int MULTIPLY = 1000;

 int backColor=0xffffffc8;
int i;
for(i=0;i<width*height;i++)
{
int pickColor = rgb[i];
int red = (pickColor >> 16) & 255;
int green = (pickColor >> 8) & 255;
int blue = (pickColor >> 0) & 255;

rgb[i]=contrast(rgb[i],5);

rgb[i]=replaceOVERLAY(rgb[i],backColor);

red=checkRGB(red);green=checkRGB(green);blue=checkRGB(blue);

}

return rgb;
}

/**
 * Cuts saturation to 30% through HSV, lowers contrast by 5%, then overlays a warm tan colour.
 */
public int[] EFFECTS_EARLYBIRD(int rgb[], int width, int height)
{

int MULTIPLY = 1000;

int backColor=0xFFF2C595;
int i;

int R,G,B;

for(i=0;i<width*height;i++)
{

R = (rgb[i]>>16)&0xff;
G = (rgb[i]>>8)&0xff;
B = (rgb[i])&0xff;

float[]  hsv= RGBtoHSV(R,G,B);
hsv[1]=hsv[1]*30/100.0f;
       rgb[i]=HSVtoRGB(hsv[0],hsv[1],hsv[2]);

rgb[i]=contrast(rgb[i],-5);

rgb[i]=replaceOVERLAY(rgb[i],backColor);

}

return rgb;
}

/**
 * Keeps 80% saturation, then applies two overlays, one after the other.
 */
public int[] EFFECTS_LILY(int rgb[], int width, int height)
{

int MULTIPLY = 1000;

             int backColor=0xFFB0FF6E;
             int backColor1=0xFFC8C880;

int i;

int R,G,B;

for(i=0;i<width*height;i++)
{

R = (rgb[i]>>16)&0xff;
G = (rgb[i]>>8)&0xff;
B = (rgb[i])&0xff;

float[]  hsv= RGBtoHSV(R,G,B);
hsv[1]=hsv[1]*80/100.0f;
       rgb[i]=HSVtoRGB(hsv[0],hsv[1],hsv[2]);
rgb[i]= replaceOVERLAY(rgb[i],backColor);
rgb[i]= replaceOVERLAY(rgb[i],backColor1);

 }

return rgb;
}

/**
 * Overlays a pink first, then reduces saturation to 80% of the blended result; the order differs
 * from LILY.
 */
public int[] EFFECTS_POPROCKET(int rgb[], int width, int height)
{

int MULTIPLY = 1000;

           int backColor=0xFFFC7EB8;

int i;

int R,G,B;

for(i=0;i<width*height;i++)
{

rgb[i]=  replaceOVERLAY(rgb[i],backColor);

R = (rgb[i]>>16)&0xff;
G = (rgb[i]>>8)&0xff;
B = (rgb[i])&0xff;

float[]  hsv= RGBtoHSV(R,G,B);
hsv[1]=hsv[1]*80/100.0f;
       rgb[i]=HSVtoRGB(hsv[0],hsv[1],hsv[2]);

 }

return rgb;
}

/**
 * Runs the orange stretch over the whole array first, then for each pixel lowers contrast and
 * converts to weighted-luminance grey, so the final image is monochrome.
 */
public int[] EFFECTS_GOTHAM(int rgb[], int width, int height)
{

int i;

rgb=EFFECTS_XPRO2_ORANGE(rgb,width,height,50);
for(i=0;i<width*height;i++)
{
rgb[i]=contrast(rgb[i],-5);
rgb[i]=pixelLUMAVG(rgb[i]);
}

return rgb;
}

/**
 * Per pixel: raises contrast, overlays light grey, then converts to luminance grey.
 */
public int[] EFFECTS_INKWELL(int rgb[], int width, int height)
{

int backColor=0xFFC8C8C8;
int i;
for(i=0;i<width*height;i++)
{

rgb[i]=contrast(rgb[i],5);
rgb[i]=replaceOVERLAY(rgb[i],backColor);

rgb[i]=pixelLUMAVG(rgb[i]);
}

return rgb;
}

/**
 * Per pixel: lowers contrast by 5%, then overlays a pale cyan.
 */
public int[] EFFECTS_APOLLO(int rgb[], int width, int height)
{

int backColor=0xFFE1FFFF;
int i;
for(i=0;i<width*height;i++)
{
rgb[i]=contrast(rgb[i],-5);
rgb[i]=replaceOVERLAY(rgb[i],backColor);
}

return rgb;
}

/**
 * Applies the cyan stretch with size 10 to the whole array, then an orange overlay per pixel.
 */
public int[] EFFECTS_NASHVILLE(int rgb[], int width, int height)
{

int i;

rgb=EFFECTS_XPRO2_CYAN(rgb,  width,height,10);

int backColor=0xFFFEB46B;

for(i=0;i<width*height;i++)
{
rgb[i]=replaceOVERLAY(rgb[i],backColor);
}

return rgb;
}

/**
 * A single overlay pass with a pink-violet colour.
 */
public int[] EFFECTS_1977(int rgb[], int width, int height)
{

int backColor=0xFFFC96FF;
int i;

for(i=0;i<width*height;i++)
{
rgb[i]=replaceOVERLAY(rgb[i],backColor);

}

return rgb;
}

/**
 * Hard-light blend of every pixel with an orange, keeping each pixel's alpha.
 */
public int[] EFFECTS_LORDKELVIN(int rgb[], int width, int height)
{

int backColor=0xFFFC9F36;

int backColor1=0xFFFC9E36;

int i;

for(i=0;i<width*height;i++)
{
rgb[i]=replaceHARDLIGHT(rgb[i],backColor);
}

return rgb;
}


/**
 * Per channel: c' = (c + 2*b*(255-c)/255)*c/255 with blend channel b. 0 stays 0 and 255 stays 255,
 * and the result cannot exceed 255, so no clamping is needed. o's alpha is kept.
 */
public int replaceOVERLAY( int o,int p)
		{
                  int MULTIPLY = 1000;
			int pickColor = o;
			int a = (pickColor >> 24) & 255;
			int red = (pickColor >> 16) & 255;
			int green = (pickColor >> 8) & 255;
			int blue = (pickColor >> 0) & 255;
                        int avg=(red+green+blue)/3;
                        
			pickColor = p;
			int a1 = (pickColor >> 24) & 255;
			int red1 = (pickColor >> 16) & 255;
			int green1 = (pickColor >> 8) & 255;
			int blue1 = (pickColor >> 0) & 255;
                        int avg1=(red1+green1+blue1)/3;
                                      
                        // Example: red 128 with blend 255 gives (128+254)*128/255 = 191; with
                        // blend 200 it gives (128+199)*128/255 = 164.
                        red=(red+2*red1*(255-red)/255)*red/255;
                        green=(green+2*green1*(255-green)/255)*green/255;
                        blue=(blue+2*blue1*(255-blue)/255)*blue/255;

			return  (a << 24) |
                                (red << 16) |
                                (green << 8) |
                                (blue);
		}

/**
 * Applies hardlight channel by channel with p as the blend colour and keeps o's alpha.
 */
public int replaceHARDLIGHT( int o,int p)
		{
                  int MULTIPLY = 1000;
			int pickColor = o;
			int a = (pickColor >> 24) & 255;
			int r = (pickColor >> 16) & 255;
			int g = (pickColor >> 8) & 255;
			int bC = (pickColor >> 0) & 255;
                        int backColorO=(r+g+bC)/3;
                        
                        pickColor = p;
			int a1 = (pickColor >> 24) & 255;
			int r1 = (pickColor >> 16) & 255;
			int g1 = (pickColor >> 8) & 255;
			int b1 = (pickColor >> 0) & 255;
                        
                         r=hardlight(r,r1);
                         g=hardlight(g,g1);
                         bC=hardlight(bC,b1);

			return  (a << 24) |
                                (r << 16) |
                                (g << 8) |
                                (bC);
		}
   /**
    * Below 128 the base is multiplied by the blend (doubled); from 128 up it uses the inverse
    * screen form. Example with blend 252: base 100 gives 197 and base 200 gives 254.
    */
   int hardlight(int r,int r1)
   {
                         if(r<128)  r=(2* r*r1)/255;
                         else  r=255-( (2*(255-r)*(255-r1))/255 );
                         
                        return r;
   }      

/**
 * Computes the screen of base and blend into R, G and B, then scales ((255-c)*blend + screen) by
 * c/255, clamping with checkRGB. Example: red 100 with blend 200 gives screen 222 and a product
 * over 255, so it clamps to 255.
 */
public int replaceSOFTLIGHT( int o,int p)
		{
                  int MULTIPLY = 1000;
			int pickColor = o;
			int a = (pickColor >> 24) & 255;
			int r = (pickColor >> 16) & 255;
			int g = (pickColor >> 8) & 255;
			int b = (pickColor >> 0) & 255;
                        int backColorO=(r+g+b)/3;
                        
                        pickColor = p;
			int a1 = (pickColor >> 24) & 255;
			int r1 = (pickColor >> 16) & 255;
			int g1 = (pickColor >> 8) & 255;
			int b1 = (pickColor >> 0) & 255;
                        int backColor=(r1+g1+b1)/3;
                        
                        int  R,G,B;
		     R=255-( (255-r)*(255-r1)  )/255;
                     
                    G=255- ( (255-g)*(255-g1) )/255;
                    B=255- ( (255-b)*(255-b1) )/255;
                    
                    r=( ((255-r)*r1)+R )*r/255;
                    g=( ((255-g)*g1)+G )*g/255;
                    b=( ((255-b)*b1)+B )*b/255;
                    
                           r=checkRGB(r);
                           g=checkRGB(g);
                           b=checkRGB(b);

			return  (a << 24) |
                                (r << 16) |
                                (g << 8) |
                                (b);
		}

/**
 * Clamps a channel value to 0..255.
 */
public int  checkRGB(int o)
{
if(o<0)o=0;
if(o>255)o=255;
return o;
}

/**
 * Returns {hue in degrees, saturation 0..1, value 0..255}; value keeps the input's 0..255 range
 * rather than being normalised. Example: (255,128,0) gives hue about 30.1, saturation 1 and value
 * 255.
 */
float[] RGBtoHSV(int r,int g,int b)
{

float[] hsv = new float[3];
float min,max,delta,h,s,v;
min = Math.min( Math.min(r, g), b );
max = Math.max( Math.max(r, g), b );
v =   max;              // v
delta = max - min;
if( max != 0 ) s=delta/max;       // s
else {
// r = g = b = 0               // s = 0, v is undefined
s = 0.0f;
// Black returns hue -1 with saturation 0; HSVtoRGB takes its grey branch for saturation 0, so the
// negative hue is never used.
h = -1f;

hsv[0]=h;
hsv[1]=s;
hsv[2]=v;
return hsv;
}
if( r == max ) h = (g-b)/delta;       // between yellow & magenta
else if( g == max ) h = 2.0f + (b-r)/delta;   // between cyan & yellow
else h = 4.0f + (r-g)/delta;      // between magenta & cyan
h *= 60.0f;               // degrees
if( h < 0.0f ) h += 360.0f;
hsv[0]=h;
hsv[1]=s;
hsv[2]=v;

return hsv;
}

/**
 * Inverse of RGBtoHSV with value in 0..255, returning an opaque packed pixel. Channels are
 * truncated to int, so a round trip can lose one level.
 */
public int HSVtoRGB(float h,float s,float v)
{
    
float r=0 ,g=0 , b=0;       // RGB results
float f, p, q, t;
int i;

// Zero saturation skips the sector maths and returns grey at level v.
if( s == 0.0f ) {
// achromatic (grey)
r = v;
g = v;
b = v;
return 0xff000000 | ((int)r << 16) | ((int)g << 8) | ((int)b);
}
h /= 60;                   // sector 0 to 5
// Hues in [0,360) give sectors 0..5; sector 5 and anything higher fall to the default case.
// Example: hue 30.1 is sector 0 with f about 0.5, giving (255,128,0) back.
i = (int)Math.floor( h );
   f = h - i;               // fractional part of h
p = v * ( 1.0f - s );
q = v * ( 1.0f - s * f );
t = v * ( 1.0f - s * ( 1.0f - f ) );

switch( i ) {
case 0:
    r = v;
    g = t;
    b = p;
    break;
case 1:
     r = q;
     g = v;
     b = p;
    break;
case 2:
     r = p;
     g = v;
     b = t;
    break;
case 3:
     r = p;
     g = q;
     b= v;
    break;
case 4:
     r = t;
     g = p;
     b = v;
    break;
default:       // case 5:
     r = v;
     g = p;
     b = q;
    break;
 }
return 0xff000000 | ((int)r << 16) | ((int)g << 8) | ((int)b);
}

/**
 * Pushes each channel away from the midpoint by val percent of its distance to the nearer end:
 * above 127 toward 255, otherwise toward 0. A negative val pulls toward the middle. Example with
 * 5: 200 becomes 202 and 100 becomes 95; with -5 they become 198 and 105. Alpha is forced opaque.
 */
int contrast(int o,int val)
		{
			int pickColor = o;
			int red = (pickColor >> 16) & 255;
			int green = (pickColor >> 8) & 255;
			int blue = (pickColor >> 0) & 255;
                        if(red>127)red=red+(255-red)*val/100;else red=red-(red)*val/100;
                        if(green>127)green=green+(255-green)*val/100;else green=green-(green)*val/100;
                        if(blue>127)blue=blue+(255-blue)*val/100;else blue=blue-(blue)*val/100;
                        red=checkRGB(red);
                        green=checkRGB(green);
                        blue=checkRGB(blue);

			return  (0xff000000) |
                                (red << 16) |
                                (green << 8) |
                                (blue);
		}

/**
 * Opaque grey from weighted luminance, with weights summing to 10000; the original alpha is
 * discarded.
 */
public int pixelLUMAVG(int o)
{   
    int pickColor = o;
int a = (pickColor >> 24) & 255;
int red = (pickColor >> 16) & 255;
int green = (pickColor >> 8) & 255;
int blue = (pickColor >> 0) & 255;
int avg =   (2126*red+7152*green+722*blue)/10000; 
return 0xff000000 | (avg << 16) | (avg << 8) | (avg);
}

}
