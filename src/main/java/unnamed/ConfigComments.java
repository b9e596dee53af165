package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes a header and comments into a saved YAML file: each comment goes directly above the first
 * line that starts with its key, at that line's indent. Comment lines written before are dropped
 * first, so writing again does not stack them.
 */
public class ConfigComments {

    private final List<String> header;
    private final Map<String, String[]> comments = new LinkedHashMap<>();
    private final Set<String> ownLines = new HashSet<>();

    public ConfigComments(String... headerLines) {
        this.header = Arrays.asList(headerLines);
        ownLines.addAll(header);
    }

    public void addComment(String keyLine, String... commentLines) {
        comments.put(keyLine, commentLines);
        ownLines.addAll(Arrays.asList(commentLines));
    }

    public void write(File file) throws IOException {
        List<String> out = new ArrayList<>(header);
        Set<String> placed = new HashSet<>();
        for (String line : Files.readAllLines(file.toPath())) {
            String trimmed = line.trim();
            if (ownLines.contains(trimmed)) {
                continue;
            }
            for (Map.Entry<String, String[]> comment : comments.entrySet()) {
                if (trimmed.startsWith(comment.getKey()) && placed.add(comment.getKey())) {
                    String indent = line.substring(0, line.indexOf(trimmed));
                    for (String commentLine : comment.getValue()) {
                        out.add(indent + commentLine);
                    }
                }
            }
            out.add(line);
        }
        Files.write(file.toPath(), out);
    }
}
