/* Stand-in for GNU Crypto's SASL security provider, which no registry serves. The push connection runs without
 * SASL here, so the provider offers no services. */
package gnu.javax.crypto.jce;

import java.security.Provider;

public class GnuSasl extends Provider {
	private static final long serialVersionUID = 1L;

	public GnuSasl() {
		super("GNU-SASL", "2.1", "stand-in SASL provider");
	}
}
