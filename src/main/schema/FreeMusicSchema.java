import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Schema;

import java.io.File;

/**
 * The database schema. The build runs this program, which writes the entities and their DAOs into
 * the folder given as the first argument.
 */
public class FreeMusicSchema {
    public static void main(String[] args) throws Exception {
        Schema schema = new Schema(1, "com.jalnevan.freemusic");
        schema.setDefaultJavaPackageDao("com.ycxc.easymvpdemo.greendao");

        // A favourite and a recent entry keep a copy of the track's fields under the track's id.
        for (String name : new String[]{"Favorite", "Track", "Recent"}) {
            Entity track = schema.addEntity(name);
            track.addIdProperty();
            track.addLongProperty("duration").notNull();
            track.addStringProperty("genre");
            track.addStringProperty("title");
            track.addStringProperty("username");
            track.addStringProperty("avatarUrl");
            track.addStringProperty("artworkUrl");
            track.addStringProperty("uri");
            track.addLongProperty("playbackCount").notNull();
            track.addLongProperty("favoriteCount").notNull();
        }

        // One row per track in a playlist; a playlist may hold a track twice.
        Entity addPlaylist = schema.addEntity("AddPlaylist");
        addPlaylist.addIdProperty();
        addPlaylist.addLongProperty("playlistId").notNull();
        addPlaylist.addLongProperty("trackId").notNull();
        addPlaylist.addStringProperty("title");
        addPlaylist.addStringProperty("username");
        addPlaylist.addStringProperty("avatarUrl");
        addPlaylist.addStringProperty("artworkUrl");
        addPlaylist.addLongProperty("playbackCount").notNull();
        addPlaylist.addLongProperty("favoriteCount").notNull();

        Entity playlist = schema.addEntity("Playlist");
        playlist.addIdProperty();
        playlist.addIntProperty("count").notNull();
        playlist.addStringProperty("imageUrl");

        new File(args[0]).mkdirs();
        new DaoGenerator().generateAll(schema, args[0]);
    }
}
