/*
 * Checks that XML text with non-ASCII characters and the URL-special characters +, / and = comes
 * back unchanged after being zipped, Base64-encoded and URL-encoded, then decoded in the reverse
 * order.
 */
package calnovan.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.junit.jupiter.api.Test;

class ZipTest {

	/** Packs as GMXMAP.setPrint does and unpacks as GMXPRT.showPrint does. */
	@Test
	void printPackRoundTrip() throws Exception {
		String xml = "<MapConfiguration name='지도 +/='><Layer a='1'/></MapConfiguration>";
		String packed = URLEncoder.encode(Base64Util.base64Encode(Zip.zip(xml.getBytes("UTF-8"))), "UTF-8");
		String unpacked = new String(Zip.unzip(Base64Util.base64Decode(
				URLDecoder.decode(packed, "UTF-8"))), "UTF-8");
		assertEquals(xml, unpacked);
	}
}
