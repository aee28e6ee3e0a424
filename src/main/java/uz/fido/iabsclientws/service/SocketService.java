/*
 * Reports the host's name, IP and MAC addresses, OS user and domain, held in the "getData" cache.
 * getData serves the cached Result after its first call. The scheduled reportCacheEvict clears the
 * cache before it runs and then stores its own fresh Result. Both methods take no arguments, so
 * they share one cache key, and the refreshed value is what getData returns next.
 */
package uz.fido.iabsclientws.service;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.cache.annotation.Caching;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

import uz.fido.iabsclientws.model.ErrorCodes;
import uz.fido.iabsclientws.model.Response;
import uz.fido.iabsclientws.model.Result;
import uz.fido.iabsclientws.util.Util;

@Service
public class SocketService {
    private static final Logger logger = LoggerFactory.getLogger(SocketService.class);

    @Scheduled(fixedDelayString = "${cache.refresh.fixed.delay}", initialDelayString = "${cache.refresh.initial.delay}")
    @Caching(evict = {@CacheEvict(allEntries = true, value = "getData", beforeInvocation = true)},
            cacheable = {@Cacheable("getData")})
    public Result reportCacheEvict() {
        logger.info("###Flush Cache: " + new Date());
        return privateGetData();
    }

    @Cacheable("getData")
    public Result getData() {
        logger.info("###Cacheable: " + new Date());
        return privateGetData();
    }

    /**
     * Error Results are returned normally, so they are cached just like successful ones until the
     * next refresh.
     */
    private Result privateGetData() {
        Result result = new Result();

        Response response = new Response();
        try {
            InetAddress localHost = InetAddress.getLocalHost();
            String terminalName = localHost.getHostName();

            response.setTerminalName(terminalName);

            // All addresses the host name resolves to are passed to the Util helpers for the IP
            // and MAC fields.
            InetAddress[] myHost = InetAddress.getAllByName(terminalName);
            response.setIp(Util.getIps(myHost));
            response.setMac(Util.getMacAddress(myHost));

            response.setRemoteUser(System.getProperty("user.name"));
            response.setDomainName(Util.getDomainName());

            result.setCode(ErrorCodes.SUCCESS);
            result.setMsg("OK");
            result.setResponseBody(response);
        } catch (UnknownHostException e) {
            logger.error(Util.stackTrace(e));
            result.setCode(ErrorCodes.ERROR_GETTING_DATA);
            result.setMsg("ERROR while getting data: " + e.getMessage());
        }
        return result;
    }
}
