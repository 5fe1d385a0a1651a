/*
 * Copies a child process's output stream, one byte at a time, into the Util.output view on its own
 * thread. Each byte becomes one char of the same value, and the view is repositioned only when no
 * more bytes are waiting, so a burst is drawn once.
 */
package jfd;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

class CmdStreamThread extends Thread {
  /**
   * Checked only after a byte arrives, so a thread blocked in read stops only after the next byte
   * or end of stream.
   */
  public volatile boolean stopRequest = false;
  private BufferedInputStream is;

  public CmdStreamThread(InputStream is) {
    this.is = new BufferedInputStream(is);
  }

  @Override
  public void run() {
      try {
          int c;
          while ((c = this.is.read()) != -1) {
              Util.output.addChar((char) c);
              if(this.is.available()==0) {
                  Util.output.refreshPos();
              }
              if (stopRequest) return;
          }

      } catch (IOException e) {
          Util.log(e);
      } finally {
          // The stream is closed on every exit path, including a stop request and a read error.
          if(this.is != null) {
              try {
                  this.is.close();
              } catch(Exception e) {}
          }
      }
  }
}
