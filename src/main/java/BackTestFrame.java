/**
 * The back test window opened by a command typed into the symbol field. It is the lab's
 * BackTest window as it stands; LabFrame already has the setVisible(boolean) that is called.
 */
public class BackTestFrame extends LabFrame
{
  BackTestFrame(String title)
  {
    super(title);
  }
}
