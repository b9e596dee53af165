/*
 * On each reload, either builds a new country blocker and blocks the configured ISO codes, or
 * unblocks the previous blocker and drops it; failures are printed rather than thrown to the
 * caller.
 */
package unnamed;

public class CtyBlacklistReloader implements Reloadable {

    private CountryBlocker updater = null;

    @Override
    public void reload() throws Exception {
        try {
            if (XCord.getConfig().isCountryBlockerEnabled()) {
                updater = new CountryBlocker("xcord-cty-bl");
                updater.block(XCord.getConfig().getBlockedIsoCodes());
            } else {
                if (updater != null) {
                    updater.unblock();
                    updater = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
