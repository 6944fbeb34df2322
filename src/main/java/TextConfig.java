import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Загрузчик конфигов
 */
public final class TextConfig
{

  public Hashtable entries = new Hashtable();


  /**
   * Конструктор конфигурационных файлов
   *
   * @param fileName   - имя файла
   * @param UTF        - признак UTF8 (не используется, чтение всегда в UTF8)
   * @param divPointer - смещение начала значения от ':'
   */
  public TextConfig( String fileName, boolean UTF, int divPointer ) throws IOException
  {
    // Always reads writeUTF records with a two-byte length prefix, not plain text lines.
    load( fileName, true, divPointer );
  }


  /**
   * Plain mode maps each byte to one char, stops at '\r' and drops one more byte; an empty line or
   * end of stream with nothing read returns null.
   */
  final static public String readLine( DataInputStream in, boolean UTF ) throws IOException
  {
    /*
     вычитка - либо JAVA методом UTF8,
     либо по-ламерски: до \r,
     захватывая \n в конце
     */
    if ( UTF )
    {
      return in.readUTF();
    }
    else
    {
      StringBuffer buffer = new StringBuffer();
      try
      {
        byte ch;
        while ( ( ch = in.readByte() ) != '\r' )
        {
          buffer.append( ( char ) ( ch & 0xFF ) );
        }
        in.readByte();
      }
      catch ( Exception e )
      {
      }
      return ( buffer.length() > 0 )
             ? buffer.toString() : null;
    }
  }


  /**
   * Загрузка ключей в хэштаблицу
   *
   * @param fileName   - имя файла
   * @param UTF        - признак UTF8
   * @param divPointer - смещение начала значения от ':'
   */
  private void load( String fileName, boolean UTF, int divPointer ) throws IOException
  {
    InputStream input = Main.openResource( fileName );
    DataInputStream dataInput = new DataInputStream( input );
    String line;
    try
    {
      while ( ( line = readLine( dataInput, UTF ) ) != null )
      {
        int pos;
        if ( ( pos = line.indexOf( ':' ) ) > -1 )
        {
          String key = line.substring( 0, pos );
          // The key ends at the first colon, so values may contain colons; with divPointer 2,
          // "KEY: val" yields "val". A repeated key keeps the last value.
          String val = line.substring( Math.min( pos + divPointer, line.length() ), line.length() );
          // put ключ и значение в хэштаблицу
          entries.put( key, val );
        }
      }
    }
    catch ( EOFException e )
    {
    }
    finally
    {
      dataInput.close();
    }
    System.gc();
  }


  /**
   * Вернуть значение по ключу key
   *
   * @param key - интересующий ключ
   * @return - строка-значение
   */
  final public String get( String key )
  {
    // A missing key returns the key itself, so callers cannot tell it from a stored value.
    String result = ( String )entries.get( key );
    return ( result == null )
           ? key : result;
  }


  /**
   * Returns the default i when the key is missing or not a number.
   */
  final public int getInt( String key, int i )
  {
    int a = 0;
    String val = ( String )entries.get( key );
    if ( val == null )
    {
      return i;
    }
    else
    {
      try
      {
        a = Integer.parseInt( val );
      }
      catch ( Exception e )
      {
        a = i;
      }
    }
    return a;
  }


  /**
   * Разбиение строки на подстроки (сplit) по разделителю
   *
   * @param str - строка с разделителями
   * @param sep - разделитель
   * @return - массив строк
   */
  final public static String[] split( String str, char sep )
  {
    // Always separators + 1 items; "a$b$" gives {"a", "b", ""}, and "" gives {""}.
    int count = 1;
    for ( int i = 0; i < str.length(); i++ )
    {
      if ( str.charAt( i ) == sep )
      {
        count++;
      }
    }
    String[] result = new String[ count ];
    while ( --count > 0 )
    {
      result[ count ] = str.substring( str.lastIndexOf( sep ) + 1 );
      str = str.substring( 0, str.lastIndexOf( sep ) );
    }
    result[ 0 ] = str;
    return result;
  }


  /**
   * Замена в строке всхождения oldString на newStrig
   *
   * @param source    - строка-источник
   * @param oldString - старое всхождение (что заменяем)
   * @param newString - новое всхождение (на что заменяем)
   * @return - строка со всхождением newString
   */
  public static String replace( String source, String oldString, String newString )
  {
    // Replaces only the first occurrence; an empty oldString inserts at the start, and a null
    // source returns "".
    String sTmp = "";     // буфер

    try
    {
      // поиск подстроки oldString в строке
      int beginIndex = source.indexOf( oldString );

      if ( beginIndex != -1 )
      {
        // если oldString стоит не в начале source
        if ( beginIndex > 0 )
        {
          // добавляем к новой строке начальную часть source (до oldString)
          sTmp = source.substring( 0, beginIndex );
        }

        sTmp = sTmp + newString;    // добавляем новую строку

        int iTmpLen = oldString.length();
        int iSrcLen = source.length();

        if ( ( beginIndex + iTmpLen ) < iSrcLen )
        {
          // если после oldString есть еще что-то
          sTmp = sTmp + source.substring( beginIndex + iTmpLen, iSrcLen );
        }
      }
      else
      {
        // oldString нет - строка без изменений
        sTmp = source;
      }
    }
    catch ( Exception e )
    {
    }    // обработчик исключения

    return sTmp;

  }
}
