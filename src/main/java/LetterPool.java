/**
 * remainingLetters is always a subset of alphabet, and each letter in it must also sit in one of
 * the four priority groups, or the fallback to group 3 finds index -1 and substring throws.
 */
public final class LetterPool implements GameInput
{

  public static String alphabet;
  public static String remainingLetters;
  public static String[] priorityGroups;

  public static void init()
  {
    remainingLetters = WordGame.config.get( "ALPHABET" );
    alphabet = remainingLetters;

    priorityGroups = new String[ 4 ];
    priorityGroups[ 0 ] = WordGame.config.get( "ALPHABET_PRIORITY_1" );
    priorityGroups[ 1 ] = WordGame.config.get( "ALPHABET_PRIORITY_2" );
    priorityGroups[ 2 ] = WordGame.config.get( "ALPHABET_PRIORITY_3" );
    priorityGroups[ 3 ] = WordGame.config.get( "ALPHABET_PRIORITY_4" );
  }


  /**
   * Удаление заданной буквы из пулов для генерации слова
   * @param letter - удаляемая буква
   */
  private static void removeFromPools( char letter )
  {
    // Если буквы нет в списке доступных, то выходим из метода
    if ( remainingLetters.indexOf( letter ) <= -1 )
    {
      return;
    }
    int idx0;
    int idxGroup;
    // индекс буквы в первой группе приоритета
    if ( ( idx0 = priorityGroups[ 0 ].indexOf( letter ) ) >= 0 )
    {
      idxGroup = 0;
    }
    // индекс буквы во второй группе приоритета
    else if ( ( idx0 = priorityGroups[ 1 ].indexOf( letter ) ) >= 0 )
    {
      idxGroup = 1;
    }
    // индекс буквы в третьей группе приоритета
    else if ( ( idx0 = priorityGroups[ 2 ].indexOf( letter ) ) >= 0 )
    {
      idxGroup = 2;
    }
    // иначе буква в четвёртой группе приоритета
    else
    {
      idx0 = priorityGroups[ 3 ].indexOf( letter );
      idxGroup = 3;
    }

    // индекс буквы в алфавите
    int idx1 = remainingLetters.indexOf( letter );

    // Удаление буквы из её группы и из списка доступных
    priorityGroups[ idxGroup ] = priorityGroups[ idxGroup ].substring( 0, idx0 ).concat( priorityGroups[ idxGroup ].substring( idx0 + 1 ) );
    remainingLetters = remainingLetters.substring( 0, idx1 ).concat( remainingLetters.substring( idx1 + 1 ) );
  }


  /**
   * Удаление букв из пулов генерации
   * Разные символы соответствуют согодным буквам
   * @param letter
   */
  public static void removeLetter( char letter )
  {
    switch ( letter )
    {
      // Digit codes remove both letters of a pair at once; '2' removes only Е.
      case '0': // И Й
      {
        removeFromPools( 'И' );
        removeFromPools( 'Й' );
      }
      break;
      case '1': // Ъ Ь
      {
        removeFromPools( 'Ь' );
        removeFromPools( 'Ъ' );
      }
      break;
      case '2': // Ё Е
      {
        removeFromPools( 'Е' );
      }
      break;
      default:
      {
        removeFromPools( letter );
      }
      break;
    }
  }


  /**
   * Проверка, доступна ли ещё буква алфавита с индексом idx
   * @param idx - индекс буквы в алфавите
   * @return - true, если буква доступна
   */
  public static boolean isLetterAvailable( int idx )
  {
    // idx indexes the full alphabet, which never shrinks, so it must be in 0 .. alphabet.length()
    // - 1.
    return remainingLetters.indexOf( alphabet.charAt( idx ) ) > -1;
  }

  public static void removeAllExcept( String charsToKeep )
  {
    // Walks the unchanging alphabet, not remainingLetters, so removals inside the loop skip
    // nothing.
    for ( int i = 0; i < alphabet.length(); i++ )
    {
      if ( charsToKeep.indexOf( alphabet.charAt( i ) ) < 0 )
      {
        removeLetter( alphabet.charAt( i ) );
      }
    }
  }
}
