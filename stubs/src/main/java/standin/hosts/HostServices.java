// Stand-in for the rexec and FTP services of managed hosts (the Service* and OVMS tools reach a
// host through them). For each IP given, it serves that stand-in host's folder under the hosts
// root ($DEPLOY_HOSTS, by default ./hosts) at the IP: an rexec daemon on port 512 that runs
// commands in the folder like stubs/bin/remote-shell does, and an FTP server on port 21 (Apache
// FtpServer) whose one user is the host's login, at home in the folder.
// Usage: java -Dstubs.bin=<stubs/bin> standin.hosts.HostServices IP [IP ...]
package standin.hosts;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class HostServices {

    private static final File ROOT = new File(System.getenv().getOrDefault("DEPLOY_HOSTS", "hosts"));

    public static void main(String[] args) throws Exception {
        for (int i = 0; i < args.length; i++) {
            File host = new File(ROOT, args[i]);
            startRexec(args[i], host);
            startFtp(args[i], host);
        }
        System.out.println("Host services started");
    }

    /** The host's user and password. */
    private static String[] login(File host) throws IOException {
        try (BufferedReader in = new BufferedReader(new FileReader(new File(host, "login")))) {
            String line = in.readLine().trim();
            int blank = line.indexOf(' ');
            return new String[] {line.substring(0, blank), line.substring(blank + 1)};
        }
    }

    private static void startFtp(String ip, File host) throws Exception {
        String[] login = login(host);
        FtpServerFactory server = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(ip);
        listener.setPort(21);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setActiveLocalAddress(ip);
        data.setActiveLocalPort(0);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        server.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(login[0]);
        user.setPassword(login[1]);
        user.setHomeDirectory(host.getAbsolutePath());
        List<Authority> authorities = new ArrayList<>();
        authorities.add(new WritePermission());
        user.setAuthorities(authorities);
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setFile(File.createTempFile("ftpusers", ".properties"));
        server.setUserManager(users.createUserManager());
        server.getUserManager().save(user);
        server.createServer().start();
    }

    private static void startRexec(String ip, final File host) throws IOException {
        final ServerSocket server = new ServerSocket(512, 50, InetAddress.getByName(ip));
        Thread thread = new Thread(() -> {
            while (true) {
                try {
                    final Socket client = server.accept();
                    new Thread(() -> serve(client, host)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        thread.start();
    }

    /** One rexec request: stderr port, user, password and command, each ended by a null byte. */
    private static void serve(Socket client, File host) {
        try (Socket socket = client) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            read(in);
            String user = read(in);
            String password = read(in);
            String command = read(in);
            String[] login = login(host);
            if (!login[0].equals(user) || !login[1].equals(password)) {
                out.write(1);
                out.write("Login incorrect.\n".getBytes());
                return;
            }
            out.write(0);
            ProcessBuilder shell = new ProcessBuilder("sh", "-c", command).directory(host)
                    .redirectError(ProcessBuilder.Redirect.appendTo(new File(host, ".stderr")));
            shell.environment().put("PATH", System.getProperty("stubs.bin", "stubs/bin") + File.pathSeparator
                    + System.getenv("PATH"));
            Process process = shell.start();
            process.getInputStream().transferTo(out);
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            System.err.println("rexec: " + e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int c = in.read(); c > 0; c = in.read()) {
            text.write(c);
        }
        return text.toString();
    }
}
