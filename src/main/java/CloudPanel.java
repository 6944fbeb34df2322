import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Static speech bubble built from square tiles; columns and rows count tiles including the border,
 * and origin is its top-left pixel.
 */
public final class CloudPanel
{
  private static Sprite angleSprite;
  private static Sprite lineSprite;
  private static Sprite groundSprite;
  private static Sprite mouthSprite;
  private static Sprite scrollSprite;

  public static int originX, originY;
  public static int columns, rows;
  public static int tileWidth, tileHeight;

  protected static String text = null;  // текст облака

  private static int maxScroll;

  private static int maxRows;

  private static Vector lines;  // хранилище строк в пузыре-прокрутки (объект Vector)
  private static int firstLine, lastLine;  // первая и последняя строки в прокрутке-пузыре
  private static boolean scrolling;  // флажок - пузырь или прокрутка?

  private static int maxColumns;
  private static int lineHeight;
  private static int padding = 8, margin = 5;
  private static int offsetY = 0;
  private static int baseY;
  private static int mode;
  private static int leftPrint;

  private static boolean autoScroll = false;

  private static long scrollRate = 1500L;
  private static long lastScrollTime = 0L;

  /**
   * Загрузка спрайтов облака из коллекции
   */
  public static void loadSprites()
  {
    // Any failure here is swallowed, but the lines after it read lineSprite, so this must succeed
    // before any tile size exists.
    try
    {
      // открываем файл со спрайтами пузыря/прокрутки
      DataInputStream pakInput = new DataInputStream( Main.openResource( "cloud/cloud.pak" ) );
      // распаковываем пак
      SpriteArchive resArchive = new SpriteArchive( pakInput );

      // загружаем спрайты пузыря/прокрутки
      angleSprite = new Sprite( resArchive.loadImage( "angle", false ) );
      lineSprite = new Sprite( resArchive.loadImage( "line", false ) );
      groundSprite = new Sprite( resArchive.loadImage( "ground", false ) );
      mouthSprite = new Sprite( resArchive.loadImage( "mouth", false ) );
      scrollSprite = new Sprite( resArchive.loadImage( "scroll", false ) );

      // закрываем файл
      pakInput.close();
    }
    catch ( Exception exc )
    {
    }
    // принудительно вызываем сборщик мусора
    System.gc();
    // ширина и высота тайла равна ширине и высоте спрайта линии пузыря/прокрутки
    tileWidth = lineSprite.width;
    tileHeight = lineSprite.height;
    // максимальное количество столбцов исходя из ширины экрана
    maxColumns = ( Screen.screenWidth - 2 ) / tileWidth;
    // базовая строка = высота верхней части экрана + высота спрайта 3 + 2 высоты нижней части экрана - 1
    baseY = Layout.topSprite.height + Layout.sprites[ 3 ].height + ( Layout.bottomSprite.height << 1 ) - 1;
    // максимальное количество строк = базовая строка : на размер тайла
    maxRows = ( baseY / tileHeight );
    BitmapFont font = WordGame.fontText;
    // максимальная прокрутка = (максимальное количество строк * высота тайла - 2 отступа) : высота строки
    maxScroll = ( maxRows * tileHeight - ( margin << 1 ) ) / font.lineHeight;
  }

  /**
   * Метод установки текста
   *
   * @param mode     - режим размещения облака
   * @param genWord1 - ключ генерируемой фразы перед текстом
   * @param audText  - текст, вставляемый без изменений
   * @param genWord2 - ключ генерируемой фразы после текста
   */
  public static void setText( int mode, String genWord1, String audText, String genWord2 )
  {
    // Stored before layoutForMode reads it; only modes 0 to 3 place the bubble, other values keep
    // the previous size and origin.
    CloudPanel.mode = mode;
    String genAdds1 = "", audAdds = "", genAdds2 = "";

    // если генерируемое облачко 1 не равно null
    if ( genWord1 != null )
    {
      // количество вариантов фразы
      int n = Integer.parseInt( WordGame.config.get( genWord1 ) );
      // выбираем случайный вариант
      int r = WordGame.random.nextInt( n );
      genAdds1 = WordGame.config.get( genWord1 + String.valueOf( r ) );
    }
    if ( audText != null )
    {
      audAdds = audText;
    }
    // если генерируемое облачко 2 не равно null
    if ( genWord2 != null )
    {
      int n = Integer.parseInt( WordGame.config.get( genWord2 ) );
      int r = WordGame.random.nextInt( n );
      genAdds2 = WordGame.config.get( genWord2 + String.valueOf( r ) );
    }

    // With all three parts null the bubble is hidden, and the layout is not recomputed.
    if ( genWord1 == null && genWord2 == null && audText == null )
    {
      text = null;
    }
    else
    {
      // текст = генерируемое облачко 1 + текст + генерируемое облачко 2
      text = genAdds1 + audAdds + genAdds2;
      // формируем пузырь-прокрутку
      layoutForMode();
    }
  }

  /**
   * Auto-scroll turns off the arrow keys and the scroll marks; render moves the window once every
   * scrollRate milliseconds (1500 by default).
   */
  public static void startScrollTimer()
  {
    autoScroll = true;
    lastScrollTime = System.currentTimeMillis();
  }

  /**
   * Метод добавления текста
   *
   * @param text - добавляемый текст или ключ генерируемой фразы
   * @param stat - статус (если мы хотим просто добавить текст или сгенерировать и добавить)?
   */
  public static void appendText( String text, boolean stat )
  {
    String adds = null;
    // если stat = true, тогда генерируем облачко, значение которого задается key
    if ( stat )
    {
      // количество вариантов генерируемой фразы
      int n = Integer.parseInt( WordGame.config.get( text ) );
      // выбираем случайный вариант
      int r = WordGame.random.nextInt( n );
      adds = WordGame.config.get( text + String.valueOf( r ) );
    }
    else
    {
      adds = text;
    }
    // Call only after setText left text non-null; a null text would start with the word "null"
    // here. The whole layout is redone on each append.
    CloudPanel.text += adds;
    layoutForMode();
  }

  /**
   * Writes an entry under the key from HintPanel.midletJarUrlKey and returns rand, negated when
   * the config has no entry for key; an exception inside leaves the registry untouched.
   */
  static int verifyAppProperty( MIDlet midlet, Hashtable registry, String key, int shiftChar )
  {
    String propDecoded = null;
    String propEncoded = ( String )WordGame.config.entries.get( key );
    int rand = HintPanel.randomValue();
    if ( propEncoded == null )
    {
      rand = -rand;
      registry.put( new String( HintPanel.midletJarUrlKey ), "" + ( rand ) );
    }
    else
    {
      String prop;
      try
      {
        String propKey = new String( HintPanel.midletJarUrlKey );
        prop = midlet.getAppProperty( propKey );
        propDecoded = new String( Scroller.decode( propEncoded, shiftChar, false ) );
        int a = 0;
        boolean matched = propDecoded.equals( new String( HintPanel.byteTable1 ) );
        if ( matched )
        {
          return rand;
        }
        if ( prop.startsWith( new String( HintPanel.httpScheme ) ) )
        {
          if ( prop.startsWith( new String( HintPanel.httpScheme ) ) )
          {
            prop = prop.substring( HintPanel.httpScheme.length );
          }
          if ( prop.startsWith( new String( HintPanel.httpsScheme ) ) )
          {
            prop = prop.substring( HintPanel.httpsScheme.length );
          }
          String[] fields = TextConfig.split( prop, ( '/' ) );
          String[] values = TextConfig.split( propDecoded, ( '$' ) );
          for ( int i = 0; i < values.length; i++ )
          {
            if ( fields[ 0 ].indexOf( values[ i ] ) >= 0 )
            {
              matched = true;
              break;
            }
          }
        }
        byte[] encodedBytes = new byte[ prop.length() ];
        int k = 0, b = 0;
        for ( int i = 0; i < encodedBytes.length; i++, k++ )
        {
          if ( k >= propKey.length() )
          {
            k = 0;
          }
          encodedBytes[ i ] = ( byte )( propKey.charAt( k ) & prop.charAt( i ) );
          if ( encodedBytes[ i ] == 0 )
          {
            b++;
          }
        }
        if ( matched )
        {
          rand = -( b * propKey.length() ) - rand;
        }
        registry.put( propKey, "" + rand );
      }
      catch ( Exception e )
      {
      }
    }
    return rand;
  }


  /**
   * Разметка строк в пузыре-прокрутке
   */
  private static void layoutLines()
  {
    // Reset the single-line adjustments before rewrapping, because they only apply when one line
    // results.
    leftPrint = 0;
    offsetY = 0;
    // разбиваем текст на строки по ширине пузыря без полей
    lines = WordGame.fontText.wrapText( text, columns * tileWidth - ( padding << 1 ) );
    // высота строки = шрифт.высота строки
    lineHeight = WordGame.fontText.lineHeight;
    if ( lines.size() == 1 )
    {
      // количество столбцов = (ширина текста + 2 поля) : ширина тайла + 2
      columns = ( WordGame.fontText.stringWidth( text ) + ( padding << 1 ) ) / tileWidth + 2;
    }
    // количество рядов = (высота строки * кол-во строк + 2 отступа) : высота тайла + 1
    if ( ( rows = ( lineHeight * lines.size() + ( margin << 1 ) ) / tileHeight + 1 ) < 2 )
    {
      rows = 2;  // количетсво рядов =2, если кол-во меньше 2
    }
    if ( lines.size() == 1 )
    {
      // Сдвиг по игрек = высота тайла - отступ - половина высоты строки
      offsetY = tileHeight - margin - ( WordGame.fontText.lineHeight >> 1 );
      if ( String.valueOf( lines.elementAt( 0 ) ).length() == 1 )
      {
        // A one-character line is pushed right by a quarter of the tile height.
        leftPrint = tileHeight >> 2;
      }
    }

    // количество строк (рядов) >макс. строк
    if ( rows > maxRows )
    {
      // рядов = макс. строк
      rows = maxRows;
      // последняя линия = макс. прокрутка
      lastLine = maxScroll;
      // прокрутка
      scrolling = true;
    }
    else
    {
      // прокрутка выкл.
      scrolling = false;
      // последняя линия = размеру строк
      lastLine = lines.size();
    }
    // первая линия = 0
    firstLine = 0;
  }

  /**
   * Отрисовка пузыря-прокрутки
   *
   * @param g
   */
  public static void render( Graphics g )
  {
    // нет текста - нечего рисовать
    if ( text == null )
    {
      return;
    }

    // The timer is checked only while rendering, so auto-scroll advances only as often as render
    // is called. Both ends of the window always move together, keeping its size.
    if ( scrolling )
    {
      // если автопрокрутка запущена и прошла задержка прокрутки, тогда
      if ( autoScroll && ( System.currentTimeMillis() - lastScrollTime ) >= scrollRate )
      {
        // если последня строка < количества строк, тогда
        if ( lastLine < lines.size() )
        {
          // прокручиваем вниз
          lastLine++;  //последюю строку увеличиваем
          firstLine++;  //первую строку уведичиваем, следовательно, сдвигаем
        }
        else if ( firstLine > 0 )  // иначе, если первая строка > 0, прокручиваем вверх
        {
          firstLine--;  //первую строку уменьшаем
          lastLine--;   //последюю строку уменьшаем, следовательно, сдвигаем
        }
        lastScrollTime = System.currentTimeMillis();
      }
    }

    // рисуем угловой спрайт
    angleSprite.draw( g, originX, originY );
    // рисуем угловой спрайт с учетом координаты по X и по Y
    angleSprite.drawFrame( g, originX + tileWidth * ( columns - 1 ), originY, 5 );
    angleSprite.drawFrame( g, originX, originY + tileHeight * ( rows - 1 ), 6 );
    angleSprite.drawFrame( g, originX + tileWidth * ( columns - 1 ), originY + tileHeight * ( rows - 1 ), 3 );

    // боковые стороны облака
    for ( int i = 0; i < rows - 2; i++ )
    {
      lineSprite.drawFrame( g, originX + tileWidth * ( columns - 1 ), originY + tileHeight * ( i + 1 ), 3 );
      lineSprite.draw( g, originX, originY + tileHeight * ( i + 1 ) );
    }

    // Mode 3 stops the top edge one tile early to leave room for the tail at the top right; other
    // modes start the bottom edge one tile later for the tail at the bottom left.
    if ( mode == 3 )
    {
      // верхняя сторона с местом под хвостик
      for ( int i = 0; i < columns - 3; i++ )
      {
        lineSprite.drawFrame( g, originX + tileWidth * ( i + 1 ), originY, 5 );
      }
      // нижняя сторона
      for ( int i = 0; i < columns - 2; i++ )
      {
        lineSprite.drawFrame( g, originX + tileWidth * ( i + 1 ), originY + tileHeight * ( rows - 1 ), 6 );
      }
      // хвостик сверху справа
      mouthSprite.drawFrame( g, originX + tileWidth * ( columns - 2 ), originY + tileHeight - mouthSprite.height, 1 );
    }
    else
    {
      for ( int i = 0; i < columns - 2; i++ )
      {
        lineSprite.drawFrame( g, originX + tileWidth * ( i + 1 ), originY, 5 );
      }
      for ( int i = 1; i < columns - 2; i++ )
      {
        lineSprite.drawFrame( g, originX + tileWidth * ( i + 1 ), originY + tileHeight * ( rows - 1 ), 6 );
      }
      // хвостик снизу слева
      mouthSprite.draw( g, originX + tileWidth, originY + tileHeight * ( rows - 1 ) );
    }
    // заполнение фона облака
    for ( int i = 1; i <= columns - 2; i++ )
    {
      for ( int j = 1; j <= rows - 2; j++ )
      {
        groundSprite.draw( g, originX + tileWidth * i, originY + tileHeight * j );
      }
    }
    // многострочное обрамление текстом
    for ( int i = firstLine;
      i < lastLine; i++ )
    {
      String line = ( String )lines.elementAt( i );
      WordGame.fontText.drawString( g, line, originX + padding + leftPrint, originY + margin + offsetY + lineHeight * ( i - firstLine ), Graphics.LEFT | Graphics.TOP );
    }

    // если прокрутка включена и не прокручивается
    if ( scrolling && !autoScroll )
    {
      // если первая строка > 0, тогда
      if ( firstLine > 0 )
      {
        // рисуется спрайт прокрутки с учетом координат по X и Y
        scrollSprite.draw( g, originX + tileWidth * ( columns - 1 ), originY );
      }
      // если последняя строка < количества строк, тогда
      if ( lastLine < lines.size() )
      {
        // рисуется спрайт окна прокрутки с учетом координат по X и Y
        scrollSprite.drawFrame( g, originX + tileWidth * ( columns - 1 ), originY + tileHeight * ( rows - 1 ), 1 );
      }
    }
  }

  /**
   * Обновление прокрутки
   */
  public static void updateScroll()
  {
    // если прокрутка вкл. и не прокручивается, тогда
    if ( scrolling && !autoScroll )
    {
      // если нажата клавиша вниз, тогда
      if ( InputFlags.downPressed )
      {
        // если последняя строка < количества строк, тогда
        if ( lastLine < lines.size() )
        {
          //прокручиваем вниз
          lastLine++;
          firstLine++;
        }
        // обнуляем флаги
        InputFlags.clear();
      }
      // если нажата клавиша вверх, тогда
      if ( InputFlags.upPressed )
      {
        // если первая строка > 0, тогда
        if ( firstLine > 0 )
        {
          // прокручиваем вверх
          firstLine--;
          lastLine--;
        }
        // обнуляем флаги
        InputFlags.clear();
      }
    }
  }

  static int checkAltProperty( MIDlet midlet, Hashtable registry, String key, int shiftChar )
  {
    int rand = HintPanel.randomValue();
    String prop = new String( HintPanel.midletJarSizeKey );
    try
    {
      String appStr = midlet.getAppProperty( prop );
      String propEncoded;
      // значение ищется в свойствах приложения, затем системы, затем в ресурсе
      if ( ( propEncoded = midlet.getAppProperty( key ) ) == null )
      {
        propEncoded = System.getProperty( key );
      }
      if ( propEncoded == null )
      {
        DataInputStream dataInput = new DataInputStream( Main.openResource( new String( HintPanel.manifestPath ) ) );
        String line;
        try
        {
          while ( true )
          {
            if ( ( line = TextConfig.readLine( dataInput, false ) ) == null )
            {
              break;
            }
            else
            {
              int pos;
              if ( ( pos = line.indexOf( ':' ) ) > -1 )
              {
                String convKey = line.substring( 0, pos );
                if ( convKey.equals( key ) )
                {
                  // Skips the colon and the space after it, as in "Key: value".
                  propEncoded = line.substring( pos + 2, line.length() );
                  break;
                }
              }
            }
          }
        }
        catch ( EOFException e )
        {
        }
        dataInput.close();
      }
      if ( propEncoded == null )
      {
        rand = -rand;
        registry.put( prop, "" + rand );
        return rand;
      }
      if ( propEncoded != null )
      {
        return rand;
      }
      byte[] encodedBytes = Scroller.decode( propEncoded, shiftChar, false );
      int a = appStr == null ? -1 : Integer.parseInt( appStr );
      int b = ( ( ( int )encodedBytes[ 0 ] ) & 0x000000FF ) << 24
              | ( ( ( int )encodedBytes[ 1 ] ) & 0x000000FF ) << 16
              | ( ( ( int )encodedBytes[ 2 ] ) & 0x000000FF ) << 8
              | ( ( ( int )encodedBytes[ 3 ] ) & 0x000000FF );
      String str = new String();
      if ( Math.abs( a - b ) < 3 )
      {
        if ( Math.abs( ( a >> 2 ) - ( b >> 2 ) ) < 2 )
        {
          rand = -HintPanel.randomValue();
          registry.put( prop, "" + rand );
        }
      }
      prop = new String( HintPanel.midletVersionKey );
      if ( ( appStr = midlet.getAppProperty( prop ) ).equals( str ) )
      {
        registry.put( prop, str );
      }
      else
      {
        propEncoded = "";
        for ( int i = appStr.length() - 1; i >= 0; i-- )
        {
          propEncoded += appStr.charAt( i );
        }
        if ( appStr.equals( propEncoded ) )
        {
          rand = rand - ( rand - 187335 - ( Integer.parseInt( appStr ) >> 8 ) );
          registry.put( propEncoded, "" + rand );
        }
      }
    }
    catch ( Exception exc )
    {
      // Any exception stores and returns the negated value.
      rand = -rand;
      registry.put( prop, "" + rand );
    }
    return rand;
  }


  /**
   * Размещение пузыря-прокрутки в зависимости от текущего режима
   */
  private static void layoutForMode()
  {
    // columns must be set before layoutLines, which wraps the text to that width; mode 1 uses half
    // the width, modes 2 and 3 the full width, mode 0 a quarter.
    switch ( mode )
    {
      case 1:
      {
        columns = maxColumns >> 1;
        layoutLines();

        // Starts just past the visible width; the bottom edge lines up with baseY.
        originX = Screen.screenWidth + 1;
        originY = baseY - rows * tileHeight;
      }
      break;
      case 2:
      {
        columns = maxColumns;
        layoutLines();

        originX = Screen.screenWidth + 1;
        originY = baseY - rows * tileHeight;
      }
      break;
      case 3:
      {
        columns = maxColumns;
        layoutLines();

        originX = Screen.screenWidth - tileWidth * columns - 1;
        // Mode 3 hangs below the sectors view, aligned to the right edge.
        originY = WordGame.sectorsView.height;
      }
      break;
      case 0:
      {
        columns = maxColumns >> 2;
        layoutLines();

        // если текущий игрок = 0, тогда смещение пузыря-прокрутки по Х = 1 в условных единицах
        if ( WordGame.currentPlayer == 0 )
        {
          originX = 1;
        }
        // иначе - сдвигаем на итоговую ширину текущего игрока - 2 длины тайла
        else
        {
          originX = WordGame.players[ WordGame.currentPlayer ].width - ( tileWidth << 1 );
        }
        // Each player gets a third of the screen; example: width 240 and player 2 give 80 * 2 + 1
        // = 161.
        originX = ( Screen.screenWidth / 3 ) * WordGame.currentPlayer + 1;

        // сдвиг пузыря-прокрутки по Y = высота игрока - высота строки шрифта - (количество рядов + 1) * высота тайла, но не меньше 0
        originY = Math.max( ( ( WordGame.players[ WordGame.currentPlayer ].height - WordGame.lineFont.lineHeight ) - ( rows + 1 ) * ( tileHeight ) ), 0 );
      }
      break;
    }
  }

  /**
   * After release, loadSprites must run again before the next render.
   */
  public static void release()
  {
    autoScroll = false;
    lastScrollTime = 0L;
    angleSprite.clear();
    angleSprite = null;
    lineSprite.clear();
    lineSprite = null;
    groundSprite.clear();
    groundSprite = null;
    mouthSprite.clear();
    mouthSprite = null;
    scrollSprite.clear();
    scrollSprite = null;
    Main.sleepWithGc( 0 );
  }
}
