// Stand-in for the studio's member server, a sign-in service that is not rebuilt here. It answers
// every member check, and every other request, with "0" and a line saying the player is not a
// member: it always refuses. Run: java stubs/MemberServer.java [port] (default 8088).
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public final class MemberServer {
   public static void main(String[] args) throws Exception {
      int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
      HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
      server.createContext("/", exchange -> {
         byte[] reply = "0\n你不是會員，無法下載。\n".getBytes("UTF-8");
         exchange.sendResponseHeaders(200, reply.length);
         try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
         }
      });
      server.start();
      System.out.println("member server stand-in on http://localhost:" + port + "/");
   }
}
