/*
 * Maps the three WebSocket handlers to their endpoint paths, /app, /printer and /arcus, and gives
 * each one the same configured list of allowed origin patterns. A browser page whose origin
 * matches none of the patterns cannot open any of the three sockets.
 */
package uz.fido.iabsclientws.config;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;

import uz.fido.iabsclientws.handler.ArcusHandler;
import uz.fido.iabsclientws.handler.PrinterHandler;
import uz.fido.iabsclientws.handler.SocketTextHandler;

@Configuration
@EnableWebSocket
@RequiredArgsConstructor
public class WebSocketConfig implements WebSocketConfigurer {
    /**
     * The handlers are final, so Lombok's generated constructor is how Spring injects them.
     */
    private final SocketTextHandler socketTextHandler;
    private final PrinterHandler printerHandler;
    private final ArcusHandler arcusHandler;
    // the browser application's origins; a page from any other origin is refused
    @Value("${websocket.allowed-origins}")
    private String[] allowedOrigins;

    @Override
    public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
        // Origin patterns, unlike exact origins, may contain wildcards, so one configured entry
        // can cover several hosts or ports.
        registry
                .addHandler(socketTextHandler, "/app")
                .setAllowedOriginPatterns(allowedOrigins);
        registry
                .addHandler(printerHandler, "/printer")
                .setAllowedOriginPatterns(allowedOrigins);
        registry
                .addHandler(arcusHandler, "/arcus")
                .setAllowedOriginPatterns(allowedOrigins);
    }

}
