package gg.melravel.bookshelfapi.api.board;

import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.jetbrains.annotations.Nullable;

/**
 * A player's own sidebar and tab header/footer. update() sets what they show; it is called by the
 * board manager.
 */
public abstract class AbstractBoard {
    private final Player player;
    private final Scoreboard scoreboard;
    private final Objective objective;
    private final TabList tabList = new TabList();
    private int lineCount;

    public AbstractBoard(Player player) {
        this.player = player;
        this.scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
        this.objective = scoreboard.registerNewObjective("bookshelf", Criteria.DUMMY, Component.empty());
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        player.setScoreboard(scoreboard);
    }

    public abstract void update();

    public void setTitle(@Nullable String title) {
        objective.displayName(title == null ? Component.empty() : MiniMessageHelper.deserialize(title));
    }

    /**
     * Shows the lines top to bottom. Each line is keyed by its index, so equal lines stay apart,
     * and shows its MiniMessage text as the score's name.
     */
    public void setLineFromList(List<String> lines) {
        for (int i = lines.size(); i < lineCount; i++) {
            scoreboard.resetScores(String.valueOf(i));
        }
        lineCount = lines.size();
        for (int i = 0; i < lines.size(); i++) {
            Score score = objective.getScore(String.valueOf(i));
            score.setScore(lines.size() - i);
            score.customName(MiniMessageHelper.deserialize(lines.get(i)));
        }
    }

    public TabList getTabList() {
        return tabList;
    }

    public class TabList {
        private Component top = Component.empty();
        private Component bottom = Component.empty();

        public void setTopTabList(Component top) {
            this.top = top;
            player.sendPlayerListHeaderAndFooter(top, bottom);
        }

        public void setBottomTabList(Component bottom) {
            this.bottom = bottom;
            player.sendPlayerListHeaderAndFooter(top, bottom);
        }
    }
}
