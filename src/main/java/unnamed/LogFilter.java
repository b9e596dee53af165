/*
 * Hides proxy log records whose message, or the text of any non-null parameter, contains one of
 * the configured filter strings. reload installs this instance as the logger filter when filtering
 * is enabled and removes it when filtering is disabled.
 */
package unnamed;

import java.util.logging.Filter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.md_5.bungee.BungeeCord;

public class LogFilter implements Filter, Reloadable {
    @Override
    public boolean isLoggable(LogRecord record) {

        for (String str : XCord.getConfig().getLogFilters()) {
            if (record.getMessage().contains(str)) {
                return false;
            }
        }

        // Parameters are checked as well, since a formatted record can carry the filtered text
        // outside its message pattern.
        if (record.getParameters() != null && record.getParameters().length > 0) {
            for (Object o : record.getParameters()) {
                if (o != null) {
                    for (String str : XCord.getConfig().getLogFilters()) {
                        if (o.toString().contains(str)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void reload() throws Exception {
        Logger logger = BungeeCord.getInstance().getLogger();
        Filter filter = logger.getFilter();
        if (filter instanceof LogFilter) {
            // Any LogFilter counts as installed, so an enabled filter left by an earlier reload
            // stays in place.
            if (!XCord.getConfig().isLogFilterEnabled()) {
                logger.setFilter(null);
            }
        } else {
            if (XCord.getConfig().isLogFilterEnabled()) {
                logger.setFilter(this);
            }
        }
    }
}
