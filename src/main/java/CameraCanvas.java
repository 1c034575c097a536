import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

public class CameraCanvas extends Canvas implements CommandListener,  
	TimerInterface, PlayerListener {

    private static String[] captureProtocols = {"capture://video", 
                                        "capture://image",
                                        "capture://camera",
                                        "capture://devcam0",
                                        "capture://devcam1"};
    
    private static String[] dimentions = {"&width=640&height=480", 
    	"&width=480&height=640",
			"&width=320&height=240", "&width=240&height=320"};
	
    Player player = null;
    VideoControl videoControl = null;
	private Vector snapShotKeys;
	String _SFinalCalculatedKey = null;

	
	private Canvas displayCanvas;
    public int imageWidth = -1;
    public int imageHeight = -1;
    int imageBitsAsInt[] = null;
    private boolean goForRawData = false;
    
    private Command snap = new Command("OK", Command.OK, 0);
    private Image snapImage;
    
	private Vector systemCommands = new Vector();

	
	BaseTimer timer;
	Command backButton = new Command("Exit", Command.EXIT, 1);
	byte tmpByteArray[] = new byte[4];
	

    private boolean playerStatusOn = false;
    private boolean playerStarted = false;

    MIDlet midlet;
    FaceAgeAppCanvas faceAgeCanvas;
    static Hashtable vservConfigHashTable;
	
    /**
     * Everything the constructor builds is a fixed snapshot encoding order: sized encodings from
     * smallest to largest, then each unsized encoding with the 640/480 sizes, then each with the
     * 320/240 sizes.
     */
    public CameraCanvas(MIDlet midlet, FaceAgeAppCanvas faceAgeCanvas) {
    
    	this.faceAgeCanvas = faceAgeCanvas;
    	this.midlet = midlet;
        setFullScreenMode(false);
    	timer = new BaseTimer(this, 0);
        addCommand(snap);
        snapImage = null;
        addCommand(backButton);
        setCommandListener(this);
        displayCanvas = this;
        player = null;
        videoControl = null;
        snapShotKeys = null;

        // get supported encoding list
        String encodings = System.getProperty("video.snapshot.encodings");

        snapShotKeys = new Vector();
        // encodings with a size, kept as (HoldWidthHeight, key) pairs
        Vector sizedKeys = new Vector();
        // encodings without a size
        Vector unsizedKeys = new Vector();
        
		if (encodings != null) {
			int pos = 0;

			// The property value is a space-separated list; each pass takes the first entry and
			// leaves the rest, and the last entry ends the loop by setting encodings to null.
			while ((encodings != null) && ((pos = encodings.indexOf("encoding")) != -1)) {

				String enc1 = null;
				int spacePos = 0;
				if ((spacePos = encodings.indexOf(' ')) != -1) {
					enc1 = encodings.substring(pos, spacePos);
					encodings = encodings.substring(spacePos + 1);
				} else {
					enc1 = encodings;
					encodings = null;
				}

				int sizePos;
				// An entry with no width is kept as is and gets explicit sizes appended after the
				// loop.
				if ((sizePos = enc1.indexOf("width")) == -1) { // size is not mentioned
					unsizedKeys.addElement(enc1);
					continue;
				}

				String encoding = enc1;
				enc1 = enc1.substring(sizePos);
				sizePos = enc1.indexOf('&');
				// The width is read up to the next '&', so a width that is not followed by another
				// parameter makes substring throw.
				String width = enc1.substring(enc1.indexOf('=') + 1, sizePos);
				enc1 = enc1.substring(sizePos);
				// The search starts at 1 because enc1 now begins with the '&' just found; with no
				// further '&', the height runs to the end of the entry.
				sizePos = enc1.indexOf('&', 1);
				int widthValue = Integer.parseInt(width);
				String height = (sizePos == -1) ?
					enc1.substring(enc1.indexOf('=') + 1) :
					enc1.substring(enc1.indexOf('=') + 1, sizePos);
				int heightValue = Integer.parseInt(height);

				//Searching for the right place to place in the resolution order
				int insertAt = 0;
				// sizedKeys alternates size and key, so each step skips one pair and advances
				// insertAt by 2.
				Enumeration sizes = sizedKeys.elements();
				while (sizes.hasMoreElements()) {
					HoldWidthHeight widthHeightHolder = (HoldWidthHeight) sizes.nextElement();
					int compareWidth = Math.min(widthHeightHolder.width, widthHeightHolder.height);
					int currentWidth = Math.min(heightValue, widthValue);
					// Entries are ordered by their smaller side, ignoring orientation; a new entry
					// goes before any equal one. For example, with 320x240 (240) and 640x480 (480)
					// stored, 480x360 (360) is inserted at index 2.
					if (currentWidth <= compareWidth) {
						break;
					}
					insertAt += 2;
					// skip the key stored after the size
					sizes.nextElement();
				}
				sizedKeys.insertElementAt(new HoldWidthHeight(widthValue, heightValue), insertAt);
				sizedKeys.insertElementAt(encoding, insertAt + 1);

			} // while
		}
		     
	    // Odd indexes hold the encoding strings, so only the keys are copied, in ascending size.
	    for (int i = 1 ; i < sizedKeys.size(); i+=2) {
	    	snapShotKeys.addElement(sizedKeys.elementAt(i));
	    }
	     
	    // first half of the dimensions
	     for (int i = 0; i < unsizedKeys.size(); i++) {
	    	 // dimentions.length >> 1 is 2, so this pass appends only the two 640/480 variants;
	    	 // the 320/240 variants of every unsized key come after all of them.
	    	 for ( int k = 0 ; k < (dimentions.length >> 1); k++) {
	    		 snapShotKeys.addElement(unsizedKeys.elementAt(i).toString() + dimentions[k]);
	    	 }
	     }
	     
	     // second half of the dimensions
	    for (int i = 0; i < unsizedKeys.size(); i++) {
	    	for (int k = (dimentions.length >> 1) ; k < dimentions.length; k++) {
	    		snapShotKeys.addElement(unsizedKeys.elementAt(i).toString() + dimentions[k]);
	    	}
	     }
     }
    
	final class HoldWidthHeight {

		public int width;
		public int height;

		public HoldWidthHeight(int w, int h) {
			width = w;
			height = h;
		}
	}

    
    //=====================================================================
    // Method name: getSnapData
    // Input:       None
    // Returns:     boolean
    // Description: Takes a PNG snapshot and stores it as the display image.
    //=====================================================================
    public final boolean getSnapData() {
    	boolean bRetValue = true;
    	// Sanity check
    	byte raw[] = null;
        if (player == null) {
            return false;
        }

        int playerState = player.getState();

        // if player is not started yet
        if (playerState != Player.STARTED) {

            // StartPlayer hands the start to StartPlayerThread, so this call does not wait for the
            // player.
            StartPlayer();
        }

        try {
            raw = videoControl.getSnapshot("encoding=png");
        	goForRawData = true;
        } catch (Exception e) {
        	bRetValue = false;
        	vservConfigHashTable = new Hashtable();
			vservConfigHashTable.put("analyticsName",  "GlowPuzzle_others");
			vservConfigHashTable.put("propId",  "YOUR_PROP_ID" );
		    VservAgent vservAgent = new VservAgent(midlet, vservConfigHashTable);
		    vservAgent.showAtEnd();

			vservConfigHashTable = new Hashtable();
			vservConfigHashTable.put("appId_end",  "YOUR_APP_ID");
			vservConfigHashTable.put("showAt",  "both");
			vservConfigHashTable.put("cancelLabel", "Continue");
			vservConfigHashTable.put("viewMandatory_end", "true");
		    VSERV_BCI_CLASS_000 vserv = new VSERV_BCI_CLASS_000(midlet, vservConfigHashTable);		
		    vserv.showAtEnd();
        }
        
        // Any snapshot failure returns here, so raw is never null when it is decoded below.
        if (bRetValue == false ) {
          	return bRetValue;
        }

		snapImage = Image.createImage(raw, 0,
				raw.length);
			
    	System.out.println(snapImage.getWidth() + "  " +			
    			snapImage.getHeight());

    	return bRetValue;
    }

    //=====================================================================
    // Method name: initCam
    // Input:       None
    // Returns:     None
    // Description: Initializes video for Player and video control.
    //
    //=====================================================================

    final void initCam() {
        try {
            if (player != null) {
                // already initialized, return
                return;
            }
            
        	Exception ex = null;
        	// Protocols are tried in order and the first one that creates a player wins; ex is
        	// cleared so only a complete failure is remembered.
        	for (int i = 0 ; i < captureProtocols.length; i++) {
        		try {
                    player = Manager.createPlayer(captureProtocols[i]);
                    ex = null;
                    break;
        		} catch (Exception e) {
        			ex = e;
        		}
        	}

            // If every protocol failed, player is still null, so a later call tries again.
            if (ex != null) {
            	return;
            }

            try {
                // realizing player
                player.realize();

                if (videoControl == null) {
                    videoControl = (VideoControl) player.getControl("VideoControl");
                }

                videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,
                                             displayCanvas);

                try {
                		// Full screen is preferred; if refused, the video is centred. For example,
                		// a 240-wide canvas with 176-wide video gives x = 32.
                		videoControl.setDisplayFullScreen(true);
                } catch (MediaException me) {
                	videoControl.setDisplayLocation((displayCanvas.getWidth() - videoControl.getDisplayWidth())>> 1,  
                			(displayCanvas.getHeight() - videoControl.getDisplayHeight()) >> 1);
                }
            } catch (IllegalArgumentException iae) {
            	if (player.getState() == Player.CLOSED) {
            		initCam();
            	}
            } catch (IllegalStateException ise) {
            	initCam();
            } catch (MediaException me1) {
          	
            }
            player.addPlayerListener(this);
            videoControl.setVisible(true);
            player.prefetch();
            // start player
            player.start();

        } catch (Exception ex) {

        }
    }

    //=====================================================================
    // Method name: StopPlayer
    // Input:       None
    // Returns:     None
    // Description: Stops player
    //
    //=====================================================================
    public final void StopPlayer() {
    	// The flags are cleared even when the player is not running; playerStatusOn false stops
    	// playerUpdate from scheduling a restart for this stop.
    	playerStarted = false;
    	playerStatusOn = false;
        if ((player != null) &&
            (videoControl != null) &&
            (player.getState() == Player.STARTED)) {
            videoControl.setVisible(false);
            try {
            	player.stop();
            } catch (MediaException e) {

            }
        }
    }

    //=====================================================================
    // Method name: StartPlayer
    // Input:       None
    // Returns:     None
    // Description: Starts player.
    //
    //=====================================================================
    public final void StartPlayer() {
    	playerStarted = true;
    	new StartPlayerThread(this).start();
    }

    //=====================================================================
    // Method name: getDisplayImage
    // Input:       none
    // Returns:     Image
    // Description: returns image to be displayed on the screen.
    //
    //=====================================================================
    public Image getDisplayImage() {
    	// The snapshot is handed over once; a second call returns null until the next successful
    	// getSnapData.
    	Image img = snapImage;
    	snapImage = null;
    	return img;
    }

    //=====================================================================
    // Method name: paint
    // Input:       Graphics g
    // Returns:     none
    // Description:
    //
    //=====================================================================
    protected void paint(Graphics g) {
    	Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   	    g.setFont(f);      

                g.setColor(0);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(0xffffff);
                
                g.drawString("Please wait...", getWidth() >> 1, getHeight() >> 1,
                Graphics.HCENTER | Graphics.BASELINE);
    }

    //=====================================================================
    // Method name: keyPressed
    // Input:       int keycode
    // Returns:     none
    // Description: implements listener to key pressed
    //
    //=====================================================================
    protected void keyPressed(int keycode) {

        int action = getGameAction(keycode);
        // The centre soft key and FIRE act the same as the OK command.
        if (keycode == KeyEvent.KEY_SOFT_CENTER || action == Canvas.FIRE) {
            commandAction(snap, this);
        }
    }

    //=====================================================================
    // Method name: commandAction
    // Input:       Command c, Displayable d
    // Returns:     none
    // Description: process command actions (snap and exit commands)
    //
    //=====================================================================
    public void commandAction(Command c, Displayable d) {

    	 if (c.equals(snap)) { 
        	// The snapshot runs in SnapshotThread rather than in the event callback.
        	new SnapshotThread(this).start();
    	} else if (c.equals(backButton)) {
			StopPlayer();
			faceAgeCanvas.promotion.callPromotion(midlet,faceAgeCanvas.promotion);
		}
    }

    //=====================================================================
    // Method name: playerUpdate
    // Input:       Player player, String event, Object eventData
    // Returns:     None
    // Description: player event listener implementation
    //
    //=====================================================================
    public void playerUpdate(Player player, String event, Object eventData) {

    	 	System.out.println("PLAYER UPDATE   " + event);
            if (event.equals(PlayerListener.STARTED)) {
            	playerStatusOn = true;
            }
            // A stop that was not requested through StopPlayer is seen here while playerStatusOn
            // is still true; after 500 ms task() calls StartPlayer again.
            if (event.equals(PlayerListener.STOPPED) && playerStatusOn) {
            	timer.cancel();
            	timer = new BaseTimer(this, 0);
            	BaseTimer.schedule(500L, this, 0);	
        }
    }

    protected void addSystemCommand(Command cmd) {
		systemCommands.addElement(cmd);
		addCommand(cmd);
	}

	/**
	 * Only commands added through addSystemCommand are removed; snap and backButton stay.
	 */
	protected void removeAllSystemCommands() {
		while (systemCommands.size() > 0) {
			removeCommand((Command) systemCommands.elementAt(0));
			systemCommands.removeElementAt(0);
		}
	}

	public void task(int id) {
		System.out.println("DEVUSER INSIDE PLAYER TASK");
		StartPlayer();
	}
    
	/**
	 * Nearest-neighbour scaling: each output pixel is clipped to 1x1 and the source drawn shifted
	 * so source pixel (dx, dy) lands on it. Scaling 640 to 320 wide, x = 10 gives dx = 20, drawn
	 * at -10.
	 */
	final Image rescaleImage(Image img, int newWidth, int newHeight) {
		int x, y, dx, dy;
		int incols = img.getWidth();
		int inrows = img.getHeight();
		Image outimg = Image.createImage(newWidth, newHeight);
		Graphics dc = outimg.getGraphics();

		for (y = 0; y < newHeight; y++) {
			for (x = 0; x < newWidth; x++) {
				dc.setClip(x, y, 1, 1);
				dx = x * incols / newWidth;
				dy = y * inrows / newHeight;
				dc.drawImage(img, x - dx, y - dy,
						Graphics.LEFT | Graphics.TOP);
			}
		}
		// Returns an immutable copy of the mutable drawing buffer.
		return Image.createImage(outimg);
	}
}
