package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/** The ads settings, and the images that push payloads name as their media. */
final class AdsRoutes {
    static void register(StubServer server) {
        server.route("GET", "/ads/settings", req -> server.data.get("ads"));
        // A PNG of the asked size (w, h; 64 by 64 without them), coloured from its name.
        server.route("GET", "/media/*", req -> {
            String name = req.lastSegment();
            if (!name.endsWith(".png")) {
                throw new StubServer.Refused(404, "No image " + name);
            }
            int width = Integer.parseInt(req.query.getOrDefault("w", "64"));
            int height = Integer.parseInt(req.query.getOrDefault("h", "64"));
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(name.hashCode() & 0xFFFFFF).getRGB();
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }
}
