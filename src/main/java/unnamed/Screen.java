/*
 * Contract for game screens: staged loading by id, key handling, per-frame update and render, and
 * teardown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Screen {
    public boolean loadStage(int id);
    
    public boolean onKeyPressed(int key);
    
    public void update();
    
    public void render(Graphics g);
    
    public void destroy();
}
