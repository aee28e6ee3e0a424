/*
 * Boots the Spring application with caching and scheduling enabled, keeps the running context and
 * the command-line arguments in static fields, and adds two beans: a SmartSearch instance and a
 * WebSocket container factory whose text buffer size comes from configuration.
 */
package uz.fido.iabsclientws;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.web.socket.server.standard.ServletServerContainerFactoryBean;

import uz.fido.fbss.SmartSearch;

@SpringBootApplication
@EnableCaching
@EnableScheduling
public class IabsClientWsApplication {
    /**
     * Static so code outside Spring-managed beans can reach the context; it is assigned only after
     * run returns, so it is still null while startup is running.
     */
    public static ConfigurableApplicationContext context;
    public static String[] arguments;
    @Value("${max.buffer.size}")
    private Integer maxBufferSize;

    public static void main(String[] args) {
        SpringApplicationBuilder builder = new SpringApplicationBuilder(IabsClientWsApplication.class);
        // Leaves java.awt.headless false so AWT desktop calls can work in this process.
        builder.headless(false);
        context = builder.run(args);
        arguments = args;
    }

    @Bean
    public SmartSearch smartSearch() {
        return new SmartSearch();
    }

    @Bean
    public ServletServerContainerFactoryBean createServletServerContainerFactoryBean() {
        ServletServerContainerFactoryBean container = new ServletServerContainerFactoryBean();
        // Caps the size of an incoming text message on every WebSocket endpoint; the value comes
        // from max.buffer.size, and startup fails if that property cannot be resolved.
        container.setMaxTextMessageBufferSize(maxBufferSize);
        return container;
    }

}
