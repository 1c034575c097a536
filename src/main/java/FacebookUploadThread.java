import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;

// Uploads the rendered face and then opens the publish page for it
final class FacebookUploadThread extends Thread {
	    private final FaceAgeAppCanvas canvas;

		FacebookUploadThread(FaceAgeAppCanvas facecanvas){
			super();
			canvas = facecanvas;
		}

		public void run() {
			String responseString=" ";

			Random r = new Random(System.currentTimeMillis());
			// The same number names the uploaded image and the page link below.
			int imageNumber = MathTwistLib.abs(r.nextInt() * 99999999);

			String server = canvas.mid.getAppProperty("PhotoEffect-Server");
			MultipartHttpConnection con = new MultipartHttpConnection(
					server + "/PhotoEffect/abc.aspx");

			String imgstring="";
			con.addImg(canvas.renderedFace, imageNumber + ".jpg",
					"PhotoEffect");

			imgstring = ".jpg";
			responseString=con.send();
			System.out.println(responseString);
			
			// Cleared before the null check, so the flag also clears when the upload fails.
			canvas.facebookUploading=false;
			// nothing was uploaded: no page to publish
			if (responseString == null)
				return;
			
        	try {
        		
        		// The paid and the free app publish through different pages.
        		if (!canvas.PAID) {
        			canvas.mid.platformRequest(server + "/PhotoEffect/publishFacebook.php?imglink="+
        	        		imageNumber+imgstring);
				} else {
					canvas.mid.platformRequest(server + "/PhotoEffect/publishFacebookPaid.php?imglink="+
	        	       		imageNumber+imgstring);
				}
			} catch (ConnectionNotFoundException ex) {			
				// Only printed: the upload has already happened, but no page opens.
				ex.printStackTrace();
			}

		}
}
