// Stand-in game server: scoreboards with their objectives and scores, in memory.
package standin.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.kyori.adventure.text.Component;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Objectives and scores are kept only in these maps and are sent to no player, so the shown
 * sidebar is read back as text through sidebar.
 */
public class StandInScoreboard implements Scoreboard {
    private final Map<String, StandInObjective> objectives = new LinkedHashMap<>();

    static class Manager implements ScoreboardManager {
        private final Scoreboard main = new StandInScoreboard();

        @Override
        public Scoreboard getMainScoreboard() {
            return main;
        }

        @Override
        public Scoreboard getNewScoreboard() {
            return new StandInScoreboard();
        }
    }

    @Override
    public Objective registerNewObjective(String name, Criteria criteria, Component displayName) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        }
        StandInObjective objective = new StandInObjective(displayName);
        objectives.put(name, objective);
        return objective;
    }

    @Override
    public Objective getObjective(DisplaySlot slot) {
        return objectives.values().stream().filter(objective -> objective.slot == slot).findFirst().orElse(null);
    }

    @Override
    public void resetScores(String entry) {
        objectives.values().forEach(objective -> objective.scores.remove(entry));
    }

    private void clearSlot(DisplaySlot slot) {
        objectives.values().stream().filter(objective -> objective.slot == slot).forEach(objective -> objective.slot = null);
    }

    // The sidebar as one line (title | lines by score, highest first), or null when none is shown.
    String sidebar() {
        StandInObjective objective = (StandInObjective) getObjective(DisplaySlot.SIDEBAR);
        if (objective == null) {
            return null;
        }
        StringBuilder line = new StringBuilder(StandInServer.plain(objective.displayName));
        objective.scores.values().stream()
                .sorted((a, b) -> a.score != b.score ? Integer.compare(b.score, a.score) : a.entry.compareTo(b.entry))
                .forEach(score -> line.append(" | ").append(score.customName == null ? score.entry : StandInServer.plain(score.customName)));
        return line.toString();
    }

    private class StandInObjective implements Objective {
        private final Map<String, StandInScore> scores = new LinkedHashMap<>();
        private Component displayName;
        private DisplaySlot slot;

        StandInObjective(Component displayName) {
            this.displayName = displayName;
        }

        @Override
        public void displayName(Component displayName) {
            this.displayName = displayName;
        }

        @Override
        public void setDisplaySlot(DisplaySlot slot) {
            clearSlot(slot);
            this.slot = slot;
        }

        @Override
        public Score getScore(String entry) {
            StandInScore score = scores.get(entry);
            return score != null ? score : new StandInScore(this, entry);
        }
    }

    private static class StandInScore implements Score {
        private final StandInObjective objective;
        private final String entry;
        private int score;
        private Component customName;

        StandInScore(StandInObjective objective, String entry) {
            this.objective = objective;
            this.entry = entry;
        }

        @Override
        public void setScore(int score) {
            this.score = score;
            objective.scores.put(entry, this);
        }

        @Override
        public void customName(Component customName) {
            this.customName = customName;
        }
    }
}
