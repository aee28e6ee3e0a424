package uz.fido.iabsclientws.config;

import lombok.AllArgsConstructor;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;

import uz.fido.iabsclientws.handler.ArcusHandler;
import uz.fido.iabsclientws.handler.PrinterHandler;
import uz.fido.iabsclientws.handler.SocketTextHandler;

@Configuration
@EnableWebSocket
@AllArgsConstructor
public class WebSocketConfig implements WebSocketConfigurer {
    private final SocketTextHandler socketTextHandler;
    private final PrinterHandler printerHandler;
    private final ArcusHandler arcusHandler;

    @Override
    public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
        registry
                .addHandler(socketTextHandler, "/app")
                .setAllowedOrigins("*");
        registry
                .addHandler(printerHandler, "/printer")
                .setAllowedOrigins("*");
        registry
                .addHandler(arcusHandler, "/arcus")
                .setAllowedOrigins("*");
    }

}
