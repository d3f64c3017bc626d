/*
 * Loads three audio resources into JSR-135 players at construction, then plays, stops, rewinds and
 * frees one of them at a time, chosen by currentIndex. selectTrack picks the track that later
 * calls act on, and switching releases the previous player through reset. setVolume applies one
 * level to every loaded track. closeAll closes all players for good. Most errors are caught and
 * printed or ignored rather than passed to the caller.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{

    public SoundPlayer(int i, int j)
    {
        // An exception stops loading at that track; players not yet created stay null, and play,
        // stop, reset and closeAll check for that.
        try
        {
            // The switch below runs with i set to 1, so the MIDI branch is taken: resources
            // /0.mid, /1.mid and /2.mid are opened as audio/midi.
            trackCount = 3;
            i = 1;
            
            switch(i)
            {
                default:
                    break;

                case 0:
                    typeExt = "amr";
                    mimeSubtype = "amr";
                    break;

                case 1:
                    typeExt = "mid";
                    mimeSubtype = "midi";
                    break;

                case 2:
                    typeExt = "wav";
                    mimeSubtype = "x-wav";
                    break;
            }
            currentIndex = 0;
            players = new Player[3];
            volumeControls = new VolumeControl[3];
            for(int n = 0; n < 3; n++)
            {
                stream = getClass().getResourceAsStream("/" + n + "." + typeExt);
                players[n] = Manager.createPlayer(stream, "audio/" + mimeSubtype);
                players[n].realize();
                volumeControls[n] = (VolumeControl)players[n].getControl("VolumeControl");
            }
            stream = null;
            // The stream reference is dropped and a collection is requested once the loop ends.
            System.gc();
        }
        catch(Exception e)
        {
       }
   }
    public final void selectTrack(int i)
    {
       if(i < 0 || i >= players.length)
        {
            System.out.println("soundOpen Error!");
        } else
        {
            // The old track is stopped and its resources released before currentIndex moves to the
            // new one.
            if(currentIndex >= 0 && currentIndex < players.length)
                reset();
            currentIndex = i;
        }
    }

    public final void play(int i)
    {
       if(currentIndex < 0 || currentIndex >= players.length)
        {
            return;
        } else
        {
            // A track that is already playing is not restarted.
            if(players[currentIndex] == null || players[currentIndex].getState() == Player.STARTED)
            {
                return;
            } else
            {
                try
                {
                   Thread.sleep(0L);
                    // A count of 0 keeps the player's current setting; per the Player API, 3 plays
                    // three times and -1 loops without end.
                    if(i != 0)
                       players[currentIndex].setLoopCount(i);
                    players[currentIndex].start();

                }
               catch(Exception e)
                {
              }
                return;
            }

        }
   }

    public final void stop()
    {
        try
        {
            if(players[currentIndex] == null)
                return;
            // Only a started player is stopped, and its position stays where it was, unlike reset,
            // which rewinds.
            if(players[currentIndex].getState() != Player.STARTED)
                return;
            else
                players[currentIndex].stop();

        }

       catch(Exception e)
        {
            (e).printStackTrace();
        }

        return;

    }

    public final void reset()
    {
        try
        {
           if(players[currentIndex] == null)
                return;
            // Stops and rewinds a STARTED player, then frees it from PREFETCHED or REALIZED.
            if(players[currentIndex].getState() == Player.STARTED)
            {
                players[currentIndex].stop();
                players[currentIndex].setMediaTime(0L);
            }
            if(players[currentIndex].getState() == Player.PREFETCHED)
                players[currentIndex].deallocate();
            if(players[currentIndex].getState() != Player.REALIZED)
                return;
              players[currentIndex].deallocate();

        }
       catch(Exception e)
        {
            (e).printStackTrace();
        }

        return;

   }

    /**
     * Every control gets index * 10, so 5 gives level 50 on VolumeControl's 0 to 100 scale; a null
     * control is skipped.
     */
    public final void setVolume(int index)
    {
        try
        {


            int i = 0;
           do
            {
                if(i >= trackCount)
                    return;
               if(volumeControls[i] != null)
                    volumeControls[i].setLevel(index * 10);
                i++;
            } while(true);
        }
        catch(Exception e)
        {
            return;
        }
    }

    public final void closeAll()
    {
        for(int i = 0; i < players.length; i++)
       {

           // A player that failed to load is null and has nothing to close.
           if(players[i] != null)
               players[i].close();
        }

        // players becomes null, so the object is not to be used for playback after this call.
        this.players = null;
        stream = null;
        System.gc();
    }

    public final void rewind(long videoTime)
    {
       try
        {
           // Rewinds to the start only when the position is not already 0.
           if(0L == players[currentIndex].getMediaTime())
               return;
           else
           {
               players[currentIndex].setMediaTime(0L);
               return;
           }
         }
        catch(Exception e)
        {
           (e).printStackTrace();
           System.out.println(e.getMessage());
        }

        return;
    }

/**
 * Index of the track that every call acts on; it starts at 0, and only selectTrack changes it,
 * always to an index already checked against the array.
 */
private int currentIndex;
    private Player[] players;
    private InputStream stream;
   private VolumeControl[] volumeControls;
    private int trackCount;
    private String typeExt;
   private String mimeSubtype;
}
