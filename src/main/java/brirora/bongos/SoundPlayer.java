/*
 * Wraps a SoundPool that allows up to seven overlapping streams on the music stream. load returns
 * a sound id, which play then starts at full volume, once, at normal rate.
 */
package brirora.bongos;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayer {
    public SoundPool soundPool;
    private float rate = 1.0f;
    private float volume = 1.0f;
    private float leftVolume = 1.0f;
    private float rightVolume = 1.0f;
    private float attenuation = 0.5f;
    private Context context;

    public SoundPlayer(Context context) {
        this.soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        this.context = context;
    }

    public void release()
    {
        this.soundPool.release();
    }

    public int load(int resId)
    {
        // SoundPool loads asynchronously, so playing the returned id right away may produce no
        // sound.
        return this.soundPool.load(this.context, resId, 1);
    }

    public void play(int soundId) {
        this.soundPool.play(soundId, this.leftVolume, this.rightVolume, 1, 0, this.rate);
    }

}
