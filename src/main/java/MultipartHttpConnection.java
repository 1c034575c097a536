import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;

class MultipartHttpConnection {
	private String url;
	// username and password authentication
	private String username;
	private String password;
	private byte[] rawImage;
	private String fileName;
	private String labelText;
	// image to upload as JPEG
	Image finalImage;
	
	MultipartHttpConnection(String url) {
		this.url = url;
	}
	
	MultipartHttpConnection(String url, Gauge gauge,
			String username, String password) {
		this.url = url;
		this.username = username;
		this.password = password;
	}
	
	public void addImg(byte[] img, String fileName, String labelText) {
		rawImage = img;
		this.fileName = fileName;
		this.labelText = labelText;
	}
	
	public void addImg(Image img, String fileName, String labelText) {
		// initialize properties and assign the image to finalImage
		finalImage = img;
		this.fileName = fileName;
		this.labelText = labelText;
	}

	/**
	 * Sends request
	 *
	 * @return Server's response, or null when the request failed
	 */
	
	public String send() {
		HttpConnection conn = null;
		OutputStream os = null;
		InputStream is = null;
		StringBuffer responseString = new StringBuffer();
		int ch;
		int contentLength = 0;
		
		try {
			Random r = new Random(System.currentTimeMillis());
			int boundaryNumber = MathTwistLib.abs(r.nextInt() * 99999999);
			// headerStart string structure
			String headerStart = "";
			// Body delimiters carry two more dashes than the boundary declared in the Content-Type
			// header, because a multipart delimiter is "--" followed by the boundary.
			headerStart += "-----------------------------" + boundaryNumber + "\r\n";
			headerStart += "Content-Disposition: form-data; name=\"uploadedfile\"; filename=\"" + fileName + "\"\r\n";
			headerStart += "Content-Type: image/jpg\r\n";
			headerStart += "\r\n";

			// headerEnd string structure
			String headerEnd1 = "\r\n-----------------------------" + boundaryNumber + "\r\n";
			headerEnd1 += "Content-Disposition: form-data; name=\"label\"\r\n\r\n";
			headerEnd1 += labelText;
			// The closing delimiter ends with "--", which marks the last part.
			String headerEnd2 = "\r\n-----------------------------" + boundaryNumber + "--\r\n";
			System.out.println(contentLength);
			conn = (HttpConnection) Connector.open(url);
			
			if (username != null && !username.equals("")) {
			}

			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------------------------" + boundaryNumber);
			conn.setRequestMethod("POST");
			os = conn.openOutputStream();
			os.write(headerStart.getBytes());

			System.out.println("DEVUSER");
			System.out.println("W= "+ finalImage.getWidth() + " H=  " + finalImage.getHeight());
			
			// encodes the image as JPEG (quality 95) straight into the request body
			new JpegEncoder(finalImage, 95, os);
			os.write(headerEnd1.getBytes());
			os.write(headerEnd2.getBytes());
			os.flush();
			// The output stream is closed before the response stream is opened, so the request
			// body is complete before the response is read.
			os.close();
			is = conn.openInputStream();
			
			// 16Kb 
			int i = 0;
			int maxSize = 16 * 1024;
			// The single & evaluates both sides, so read() is called even once the limit is
			// reached; at most 16384 bytes are kept, each cast to a char without character
			// decoding.
			while ((ch = is.read()) != -1 & i++ < maxSize) {
				responseString.append((char) ch);
			}
			conn.close();
			System.out.println(responseString.toString());
			return responseString.toString();
		} catch (IOException ioe) {
			return null;
		}
	}

	void getRequest(String url) throws IOException {

		HttpConnection con = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			con = (HttpConnection) Connector.open(url);
			con.setRequestMethod(HttpConnection.GET);
			os = con.openOutputStream();

			int responseCode = con.getResponseCode();

			if (responseCode == HttpConnection.HTTP_OK) {
				is = con.openInputStream();
			}

		} catch (ClassCastException e) {
			// Only a ClassCastException is swallowed; an IOException still reaches the caller
			// after the finally block closes the streams and the connection.
			return;

		} finally {

			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
			if (con != null) {
				con.close();
			}
		}

	}

}
