package unnamed;

public interface BlacklistListener {

    void onBlocked(String ip, BlacklistReason reason, String message);

    void onKicked(String ip, BlacklistReason reason, String message);

}
