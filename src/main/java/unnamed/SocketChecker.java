/*
 * Operations for one channel type: forced close, suspicion check, RTT lookup and MSS mismatch
 * test.
 */
package unnamed;

import io.netty.channel.Channel;

public interface SocketChecker<T extends Channel> {

    void forceClose(T channel);

    boolean isSuspicious(T channel);

    int getRtt(T channel);

    boolean hasMssMismatch(T channel);
}
