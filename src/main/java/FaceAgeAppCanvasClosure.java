import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;

// Uploads the rendered face and then opens the publish page for it
final class FaceAgeAppCanvasClosure extends Thread {
	    private final FaceAgeAppCanvas canvas;

		FaceAgeAppCanvasClosure(FaceAgeAppCanvas facecanvas){
			super();
			canvas = facecanvas;
		}

		public void run() {
			String responseString=" ";

			Random r = new Random(System.currentTimeMillis());
			int rr = MathTwistLib.abs(r.nextInt() * 99999999);

			MultipartHttpConnection con = new MultipartHttpConnection(
					"http://203.0.113.10/PhotoEffect/abc.aspx");

			String imgstring="";
			con.addImg(canvas.renderedFace, rr + ".jpg",
					"PhotoEffect");

			imgstring = ".jpg";
			responseString=con.send();
			System.out.println(responseString);
			
			canvas.facebookUploading=false;
			
        	try {
        		
        		if (!canvas.PAID) {
        			canvas.mid.platformRequest("http://203.0.113.10/PhotoEffect/publishFacebook.php?imglink="+
        	        		rr+imgstring);
				} else {
					canvas.mid.platformRequest("http://203.0.113.10/PhotoEffect/publishFacebookPaid.php?imglink="+
	        	       		rr+imgstring);
				}
			} catch (ConnectionNotFoundException ex) {			
				ex.printStackTrace();
			}

		}
}
