import javax.microedition.lcdui.Graphics;

public final class Animation {

    // Shared animation data (frames/sequences)
    public AnimationLoader data;
    // If the animation should restart from beginning when it reaches the end.
    public boolean loops = true;
    // If reached the end of animation and no restarts.
    public boolean finished = false;
    // Index of current animation data to be drawn
    public short frameIndex;

    // Index of animation sequence to use
    private int sequenceIndex;
    // Ticks left to stay on the current frame.
    private int ticksLeft;
    // Sum of all frame durations (in ticks)
    public int totalDuration;

    public Animation(AnimationLoader data, int sequenceIndex) {
        this.data = data;
        this.sequenceIndex = sequenceIndex;

        // Start the animation at frame zero
        setFrame(0);
        // Precompute total animation duration
        computeTotalDuration();
        // Query the parts of the first frame
        applyFrameData();
    }

    // Queries the width of every part of the sequence's first frame.
    public final void applyFrameData() {
        int partCount = this.data.partSheets[this.data.groupIndices[this.sequenceIndex][0]].length;
        int offset = 0;
        for(short part = 0; part < partCount; ++part) {
            FrameSheet sheet = this.data.sheets[this.data.partSheets[this.data.groupIndices[this.sequenceIndex][0]][part]];
            byte frame = this.data.partFrames[this.data.groupIndices[this.sequenceIndex][0]][part];
            sheet.getFrameWidth(frame);
        }
    }

    public final int getFrameCount() {
        // Number of frames inside this animation sequence
        return this.data.groupIndices[this.sequenceIndex].length;
    }

    // Calculate total duration (in game ticks) of the animation sequence.
    public final void computeTotalDuration() {
        // Reset the total duration to zero
        this.totalDuration = 0;
        for(int i = 0; i < this.getFrameCount(); ++i) {
           this.totalDuration += this.data.groupTicks[this.sequenceIndex][i] + 1;
        }
    }

    // True if it's the first frame
    public final boolean isFirstFrame() {
        if(this.frameIndex == 0) {
           return true;
        }
 
        return false;
    }

    // True if it's the last frame
    public final boolean isLastFrame() {
        if(this.frameIndex == this.data.groupIndices[this.sequenceIndex].length - 1) {
           return true;
        }
 
        return false;
    }

    /*
    * Draw the current animation frame part by part.
    * Bit 1 of the flags mirrors horizontally, bit 2 vertically.
    */
    public final void drawFrame(Graphics g, int x, int y, int flags) {
        int partCount = this.data.partSheets[this.data.groupIndices[this.sequenceIndex][this.frameIndex]].length;

        for(short part = 0; part < partCount; ++part) {
            FrameSheet sheet = this.data.sheets[this.data.partSheets[this.data.groupIndices[this.sequenceIndex][this.frameIndex]][part]];
            byte frame = this.data.partFrames[this.data.groupIndices[this.sequenceIndex][this.frameIndex]][part];
            int offsetX = this.data.partX[this.data.groupIndices[this.sequenceIndex][this.frameIndex]][part];
            int offsetY = this.data.partY[this.data.groupIndices[this.sequenceIndex][this.frameIndex]][part];
            int partFlags = flags ^ this.data.partFlips[this.data.groupIndices[this.sequenceIndex][this.frameIndex]][part];
            if((flags & 1) != 0) {
               offsetX = -offsetX - sheet.getFrameWidth(frame);
            }

            if((flags & 2) != 0) {
               offsetY = -offsetY - sheet.getFrameHeight(frame);
            }

            sheet.drawFrame(g, frame, x + offsetX, y + offsetY, partFlags);
        }
       
    }

    public final void drawFrame(Graphics g, int x, int y) {
        this.drawFrame(g, x, y, 0);
    }
 
    // Advance the animation by one game tick.
    public final void advanceFrame() {
        if(this.ticksLeft == 0) {
           if(this.isLastFrame()) {
              if(this.loops) {
                 this.setFrame(0);
              } else {
                 this.finished = true;
              }
           } else {
              this.setFrame(this.frameIndex + 1);
           }
        } else {
           --this.ticksLeft;
        }
     }

    public final void rewindFrame() {
        if(this.ticksLeft == 0) {
           if(this.isFirstFrame()) {
              if(this.loops) {
                 this.setFrame(this.data.groupIndices[this.sequenceIndex].length - 1);
              } else {
                 this.finished = true;
              }
           } else {
              this.setFrame(this.frameIndex - 1);
           }
        } else {
           --this.ticksLeft;
        }
     }

    public final void setFrame(int index) {
        if(index >= 0 && index < this.getFrameCount()) {
           this.finished = false;
           this.frameIndex = (short)index;
           this.ticksLeft = this.data.groupTicks[this.sequenceIndex][this.frameIndex];
        } else {
           throw new IndexOutOfBoundsException("the index [" + index + "] is not valid for this animation with the total frame [" + this.getFrameCount() + "].");
        }
     }

}
