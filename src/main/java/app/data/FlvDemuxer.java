/*
 * Starts demuxing an FLV stream into a MediaSession by building one FlvTagTask over fresh shared
 * counters and running it at once on the calling thread. The task sits in a Cell so that a later
 * resume can rerun the same object and continue where the tag iterator stopped.
 */
package app.data;

import media.flv.FlvReader;
import media.flv.Tag;
import media.MediaSession;
import app.scheduler.TaskRunner;
import holder.Cell;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public class FlvDemuxer {
	public static void demux(final TaskRunner scheduler, final InputStream in, final MediaSession out, final boolean throttle, final boolean dispose) throws IOException {
		final Cell<Integer> audioIndex = new Cell(0), videoIndex = new Cell(0);
		final FlvReader reader = new FlvReader(in, false);
		final Iterator<Tag> tags = reader.iterator();
		final Cell<Boolean> first = new Cell(true);
		final Cell<Long> startTimeMillis = new Cell(0L);
		final Cell<Integer> firstTimestamp = new Cell(0);
		final Cell<Runnable> taskHolder = new Cell();
		// The holder must be filled before run, because a throttled task hands this holder to
		// ResumeTask, which reruns whatever it holds.
		taskHolder.value = new FlvTagTask(tags, first, startTimeMillis, firstTimestamp, out, audioIndex, throttle, scheduler, videoIndex, reader, dispose, taskHolder);
		// This returns when the first batch ends; with throttle on, the remaining tags are written
		// later from the scheduler.
		taskHolder.value.run();
	}
}
