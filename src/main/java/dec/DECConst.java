package dec;

/**
 * Constants and message building shared by the validators.
 */
public class DECConst
{
  public static final long LONG_0 = 0L;
  /**
   * The largest 10-digit number.
   */
  public static final long LONG_10 = 9999999999L;

  /**
   * One flag per text position. The default puts both texts of each message in.
   */
  private static int _listaLimbi[] = {1, 1};

  /**
   * flags[i] != 0 puts text i of each message in.
   */
  public static void setListaLimbi( int flags[])
  {
    // The flags are static, so they apply to every validator. The array is kept, not copied.
    _listaLimbi = flags;
  }

  /**
   * Joins the texts of the chosen languages with " / ".
   */
  public static String formareMesaj( Object texts[])
  {
    StringBuilder mesaj = new StringBuilder();
    for( int i = 0; i < texts.length; i++)
    {
      // Texts beyond the flags are left out. With every flag 0 the message is empty.
      if( i < _listaLimbi.length && _listaLimbi[i] != 0)
      {
        if( mesaj.length() != 0)
        {
          mesaj.append( " / ");
        }
        mesaj.append( texts[i]);
      }
    }
    return mesaj.toString();
  }
}
