/*
 * Supplies a fixed username and password to Java's networking stack. It does so only for requests
 * from the local machine on the configured port; every other request gets null, meaning no
 * credentials.
 */
package app.core;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;

public final class ProxyAuthenticator extends Authenticator {
   public final int port;
   public final String username;
   public final String password;

   public ProxyAuthenticator(int port, String username, String password) {
      this.port = port;
      this.username = username;
      this.password = password;
   }

   public PasswordAuthentication getPasswordAuthentication() {
      if(StringUtils2.areEqual(this.getRequestingHost(), "127.0.0.1")) {
         // On both paths the requesting port must equal the configured port exactly.
         return this.getRequestingPort() == this.port?new PasswordAuthentication(this.username, this.password.toCharArray()):null;
      } else {
         InetAddress host = this.getRequestingSite();
         if(host != null && host.isLoopbackAddress() && this.getRequestingPort() == this.port) {
            return new PasswordAuthentication(this.username, this.password.toCharArray());
         } else {
            return null;
         }
      }
   }
}
