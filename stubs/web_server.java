// Stand-in for the web server and the TTS service (sinte_service) that the applet's page uses.
// Arguments: port, folder. It serves the folder's files; /sinte?sentence=...&speaker=...&codec=...
// has espeak-ng speak the sentence with speaker as its voice into a WAV file in that folder, and
// answers that file's http:// URL, or nothing where espeak-ng refuses.
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class web_server
{
    final File folder;
    final AtomicInteger count = new AtomicInteger();

    web_server(File folder) {this.folder = folder;}

    public static HttpServer start(int port, File folder) throws Exception
    {
        final web_server web = new web_server(folder);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", web::serve);
        server.start();
        return server;
    }

    void serve(HttpExchange exchange) throws IOException
    {
        if(exchange.getRequestURI().getPath().equals("/sinte")) {sinte(exchange); return;}
        File f = new File(folder, exchange.getRequestURI().getPath());
        if(f.isFile()) answer(exchange, 200, Files.readAllBytes(f.toPath()));
        else answer(exchange, 404, new byte[0]);
    }

    void sinte(HttpExchange exchange) throws IOException
    {
        Map<String,String> q = new HashMap<String,String>();
        String query = exchange.getRequestURI().getRawQuery();
        for(String kv : query == null ? new String[0] : query.split("&"))
        {
            int eq = kv.indexOf('=');
            if(eq > 0) q.put(kv.substring(0,eq), URLDecoder.decode(kv.substring(eq+1), StandardCharsets.UTF_8));
        }
        String name = "sinte"+count.incrementAndGet()+".wav";
        File wav = new File(folder, name);
        List<String> cmd = new ArrayList<String>(List.of("espeak-ng", "--stdin", "-w", wav.getPath()));
        if(q.get("speaker") != null) cmd.addAll(List.of("-v", q.get("speaker")));
        String url = "";
        try
        {
            Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            try(OutputStream in = p.getOutputStream())
            {
                in.write(q.getOrDefault("sentence","").getBytes(StandardCharsets.UTF_8));
            }
            if(p.waitFor() == 0 && wav.isFile())
                url = "http://"+exchange.getRequestHeaders().getFirst("Host")+"/"+name;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        answer(exchange, 200, url.getBytes(StandardCharsets.UTF_8));
    }

    static void answer(HttpExchange exchange, int code, byte[] body) throws IOException
    {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try(OutputStream out = exchange.getResponseBody()) {out.write(body);}
    }

    public static void main(String[] args) throws Exception
    {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }
}
