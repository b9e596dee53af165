package unnamed;

import io.netty.channel.epoll.EpollSocketChannel;
import io.netty.channel.epoll.EpollTcpInfo;

public class EpollChannelChecker<T extends EpollSocketChannel> implements SocketChecker<T> {

    @Override
    public void forceClose(EpollSocketChannel channel) {
        if (channel.isActive()) {
            channel.config().setSoLinger(0);
            channel.close();
        }
    }

    @Override
    public int getRtt(EpollSocketChannel channel) {
        // tcp_info reports rtt in microseconds; for example 45800 truncates to 45 ms.
        return (int) (channel.tcpInfo().rtt() / 1000);
    }

    @Override
    public boolean isSuspicious(EpollSocketChannel channel) {
        // Skipped when socket checks are off, when the anti-bot is off and the check runs during
        // attacks only, or when both the current and the peak connection rate are below the
        // required connection rate.
        if (!XCord.getConfig().isLinuxSocketCheckEnabled() || (!XCord.getRuleChecker().isActive() && XCord.getConfig().isLinuxSocketCheckDuringAttackOnly()) ||
                Math.max(XCord.getRuleChecker().getConnectionRate(), XCord.getRuleChecker().getPeakConnectionRate()) < XCord.getConfig().getRequiredConnectionRate()) {
            return false;
        }

        DetectionReason reason;
        EpollTcpInfo info = channel.tcpInfo();
        if (info.sndMss() < 700 && XCord.getConfig().isDetectSuspiciousMss()) // Minimum MSS
        {
            reason = DetectionReason.SOCKET_CHECK_MSS;
        } else if (info.options() == 7 && XCord.getConfig().isDetectNonWindows()) // Non-Windows TCP Stamp
        {
            reason = DetectionReason.SOCKET_CHECK_NON_WINDOWS;
        } else if (info.rtt() == 0)  // No data received
        {
            return false;
        } else if (Math.abs(info.advmss() - info.sndMss()) > 127 && XCord.getConfig().isDetectProxiesAndVps()) // MSS Mismatch
        {
            reason = DetectionReason.SOCKET_CHECK_PROXY;
        } else if (info.options() == 0 && XCord.getConfig().isDetectSuspicious()) // Missing TCP Stamp
        {
            reason = DetectionReason.SOCKET_CHECK_SUSPICIOUS;
        } else {
            return false;
        }

        // Only the first matching reason is reported; the result is true even in log-only mode.
        if (!XCord.getConfig().isLowerThresholdsInsteadOfBlacklist()) {
            XCord.getFilterService().report(channel.remoteAddress(), reason);
        }
        return true;
    }

    @Override
    public boolean hasMssMismatch(EpollSocketChannel channel) {
        EpollTcpInfo info = channel.tcpInfo();
        return Math.abs(info.advmss() - info.sndMss()) > XCord.getConfig().getProxyCheck1Leniency();
    }
}
