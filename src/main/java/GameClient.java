import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * Networking client for the multiplayer game.
 * Handles socket connections, message protocol, and game session
 * management (rooms, players, turns, chat).
 */
public final class GameClient {

  /** Server hostname and port for socket connections. */
  public static String host = "game-server.example";
  public static String port = "12000";

  /** Passed to the message reader on connect. */
  public static int readBufferSize = 255;

  private static SocketConnection socket;
  private static DataInputStream reader;
  private static OutputStream output;
  /**
   * True only after connect started the reader thread, and until a disconnect whose closes all
   * succeeded.
   */
  public static boolean connected;

  // ── Session identifiers ──

  public static int playerId;                      // This player's id
  private static int playerScore;                  // This player's score from the login response
  public static int gameId;                        // Joined game id
  private static Vector pendingMessages;           // Incoming message queue

  // ── Game list (from server) ──

  public static Vector gameIds;
  /**
   * Together with gameIds, gameNames and gameDifficulties this forms parallel lists of strings,
   * refilled together by getGameListResponse.
   */
  public static Vector playerCounts;
  public static Vector gameNames;
  public static Vector gameDifficulties;
  public static boolean created;                   // True if this player created the game

  // ── Player list in current game ──

  public static Vector playerIds;
  public static Vector playerNicknames;
  public static Vector playerScores;

  // ── Pending/incoming player data ──

  public static int pendingPlayerId;
  public static String pendingNickname;
  public static int pendingScore;
  private static int pendingAvatarId;
  private static int targetPlayerId;               // Player being acted on

  // ── Avatar selection ──

  public static Vector playerAvatarIds;
  /**
   * -1 until a "cb" response is parsed.
   */
  public static int avatarPlayerId;

  // ── Game download info ──

  public static String taskText;
  public static String answerWord;

  // ── Multiplayer game state ──

  public static Vector seatIds;
  public static int slotCount;
  public static int difficulty;
  public static int wheelShift;
  public static char hintLetter;
  public static String hintWord;
  public static int turnPlayerId;
  public static String messageText;
  public static String messageSender;
  public static int totalBonus;

  /** I/O thread for socket reading. */
  private static Thread ioThread;
  private static MessageReader messageReader;

  /** Timeout tracking. */
  private static long timeoutMillis;
  /**
   * A System.currentTimeMillis stamp, refreshed by connect, by any incoming bytes and by a "p"
   * message. timeoutMillis is in milliseconds.
   */
  private static long lastActivityTime;

  public static int timeLimit;
  /**
   * Kept until getMaxTurnTimeResponse parses a server value.
   */
  public static int maxTurnTime = 60;

  /**
   * Establishes a TCP socket connection to the game server.
   * Starts the I/O thread, initialises message queue and game lists.
   *
   * @return true if connection succeeded
   */
  public static boolean connect() {
    WordGame.loading = true;

    // Nulling first lets the outer catch close only streams opened by this call.
    reader = null;
    output = null;

    try {
      String url = "socket://" + host + ":" + port;

      socket = (SocketConnection) Connector.open(url, Connector.READ_WRITE, true); // request timeout value

      reader = socket.openDataInputStream();
      output = socket.openOutputStream();

      // the server's first byte gives the seconds added to the 60 second idle timeout
      try
      {
          // readByte is signed, so the added seconds range from -128 to 127, giving -68 to 187
          // seconds in total.
          timeoutMillis = 60 + reader.readByte();
          timeoutMillis = timeoutMillis*1000; // time in ms
          lastActivityTime = System.currentTimeMillis();
      }
      catch(Exception e)
      {
          reader.close ();
          output.close ();
          socket.close ();
          reader = null;
          output = null;
          socket = null;

          return false;
      }

      // These are recreated on every connect, so state from an earlier session is dropped. -1 in
      // an id field means none yet.
      pendingPlayerId = -1;

      pendingMessages = new Vector();

      gameIds = new Vector ();
      playerCounts = new Vector ();
      gameNames = new Vector ();
      gameDifficulties = new Vector ();

      playerIds = new Vector ();
      playerNicknames = new Vector ();
      playerScores = new Vector ();

      playerAvatarIds = new Vector ();
      avatarPlayerId = -1;

      seatIds = new Vector();

      playerId = -1;

      // The timeout byte was already read from this stream, so it never reaches the message queue.
      messageReader = new MessageReader(reader, readBufferSize);

      ioThread = new Thread(messageReader);

      // connected becomes true only after the reader thread has started.
      ioThread.start ();

      // Connection established successfully
      connected = true;
    }
    catch(Exception e)
    {
      if(reader != null)
      {
          try{reader.close();}catch(IOException ioe){}
      }

      if(output != null)
      {
          try{output.close();}catch(IOException ioe){}
      }

      // Connection problem
      connected = false;
    }

    WordGame.loading = false;

    return connected;
  }

  /** Returns true if any messages are queued. */
  private static boolean hasMessages() {
    return pendingMessages.size() > 0;
  }

  /**
   * Retrieves the value portion of a message matching the given action prefix.
   * Scans the pending message queue for entries starting with
   * prefix + "{d}", and returns the substring after the prefix.
   *
   * @param prefix           the action prefix to match (e.g. "l", "gps")
   * @param removeAfterRead  if true, removes the matched message from queue
   * @return the message value, or "" if no match found
   */
  private static String takeMessage(String prefix, boolean removeAfterRead) {

    // An empty string means no queued message has this prefix; every caller tests for it.
    String value = "";

    for(int i = 0; i < pendingMessages.size(); i++)
    {
      // Requiring "{d}" after the prefix keeps "a" from matching "alw", "c" from "cr" or "cb", and
      // "t" from "te".
      if(!String.valueOf(pendingMessages.elementAt(i)).startsWith(prefix + "{d}"))
          continue;

      // The value keeps the "{d}" after the prefix: "gps{d}42" yields "{d}42", which splitFields
      // reads as the single field "42".
      value = String.valueOf(pendingMessages.elementAt(i)).substring(prefix.length(), String.valueOf(pendingMessages.elementAt(i)).length());

      if(removeAfterRead)
      {
        // Only the first match is taken. The removal is followed at once by break, so the shifted
        // indexes are never visited.
        pendingMessages.removeElementAt(i);
      }

      break;
    }

    return value;
  }

  /**
   * Parses a server response to extract an error code or success indicator.
   *
   * @param response  the raw server response string
   * @return -1 if the response is not an error keyword, else 3 ("aex"),
   *         4 ("d"), 2 ("e") or 5 ("nf")
   */
  private static int parseResultCode(String response) {
    int result = -1;

    // split servers response
    String[] responseArray = splitFields(response, "{d}");

    // Two or more fields are always data, so an error keyword counts only when it is the whole
    // value. "{d}d{d}te" gives -1 here.
    if(responseArray.length > 1)
      return -1;

    // map the server's error keywords to result codes
    if(responseArray[0].compareTo("") != 0)
    {
        if(responseArray[0].compareTo("aex") == 0)
        {
            result = 3;
        }
        else if(responseArray[0].compareTo("d") == 0)
        {
            result = 4;
        }
        else if(responseArray[0].compareTo("e") == 0)
        {
            // This is the same value the pollers return from their catch blocks, so callers see
            // "e" and a parse failure alike.
            result = 2;
        }
        else if(responseArray[0].compareTo("nf") == 0)
        {
            result = 5;
        }
    }

    return result;
  }

  /**
   * Sends a command to the server via the socket output stream.
   * Encodes the command as a protocol frame and flushes immediately.
   *
   * @param commandData  raw command payload (will be prefixed with {q})
   * @return true if the send succeeded, false on I/O error
   */
  private static boolean sendCommand(String commandData)
  {
    boolean sendResult = false;
    byte[] buffer;

    try
    {
      // format the buffer according to protocol specs
      buffer = encodeFrame("{q}" + commandData);

      // Before the first connect output is null; the write then throws and false is returned.
      output.write(buffer); // try to send the buffer
      output.flush(); // push out pending output

      sendResult = true;
    }
    catch(Exception e)
    {
      // catch some error and return false
    }

    return sendResult;
  }

  /**
   * Authenticates with the server by sending a login command.
   * Encodes the password with a salt, sends login, then requests
   * the maximum turn time.
   *
   * @param nickname   player display name
   * @param password   player password (will be encoded with salt)
   * @param avatarId   selected avatar ID
   * @return 1 on success, 2 on failure
   */
  public static int startLogin(String nickname, String password, int avatarId) {
    int commandSent = 2;

    if(ProtocolHelper.checkState() != 0)
      return 2;

    // encode the salted password
    String encryptedPassword = Encoder.encodeToken(encodeFrame(ProtocolHelper.salt + password));

    String command = "l{d}nickname=" + nickname + ";" + "password=" + encryptedPassword + ";" + "world=" + "miracle" + ";" + "avatar_id=" + Integer.toString(avatarId) + ";" + "protocol=" + "PTEXT" + "{d}" + "id" + ";" + "nickname" + ";" + "scores" + ";" + "avatar_id";

    // send the command
    if(sendCommand(command))
    {
      commandSent = 1;
    }
    else
    {
      commandSent = 2;
    }

    // request the server's maximum turn time
    command="gws{d}max_turn_time{d}name="+"miracle";

    // The result of this second send is ignored; the return value reflects the login command only.
    sendCommand(command);

    return commandSent;
  }

  /**
   * Queries the room of this player.
   *
   * @return true if the query was sent successfully
   */
  public static boolean getRoomInfo()
  {
    String command = "gps{d}room_id{d}id=" + Integer.toString(playerId);
    return sendCommand(command);
  }

  /**
   * Polls the message queue for room info response (game ID).
   *
   * @return 1 = success, 2 = parse error
   */
  public static int getRoomInfoResponse()
  {
    String message;
    String[] data;
    int result = 0;

    try
    {
      if(hasMessages())
      {
        // removeGamePlayer also takes "gps" messages, and whichever poller runs first consumes the
        // response.
        message = takeMessage("gps", true);

        if(message.compareTo("") != 0)
        {
          if((result = parseResultCode(message)) == -1)
          {
            data = splitFields(message, "{d}");
            gameId = Integer.parseInt(data[0]);
            result = 1;
          }
        }
      }
    }
    catch(Exception e)
    {
      // network or resource problems
      result = 2;
    }

    return result;
  }

  /**
   * Polls the message queue for the login response.
   * Sets playerId and playerScore.
   *
   * @param flag  unused flag parameter
   * @return 1 = success, 2 = parse error
   */
  public static int getLoginResponse(boolean flag) {
    int result = 0;

    try
    {
      if(hasMessages())
      {
        String message = takeMessage("l", true);

        if(message.compareTo("") == 0)
          return 0;

        if((result = parseResultCode(message)) == -1)
        {
          // the login response is one record: id;nickname;scores;avatar_id
          String[] data = splitFields(splitFields(message, "{d}")[0], ";");

          playerId = Integer.parseInt(data[0]);
          playerScore = Integer.parseInt(data[2]);
          result = 1;
        }
      }
    }
    catch(Exception e)
    {
      result = 2;
    }

    return result;
  }

  /**
   * Requests the list of games in state 1 with the given first_start flag.
   *
   * @param startNow   value of the first_start filter
   * @param level      value appended as the last field
   * @return true if the command was sent successfully
   */
  public static boolean createGame(boolean startNow, int level)
  {
    String command = "grs"+"{d}id"+";"+"name"+";"+"player_count"+";"+"difficulty";
    command += "{d}state=1";
    command += ";world_id="+ Integer.toString(0);
    command += ";first_start="+ (startNow ? "1" : "0");
    // The trailing field is level here and a fixed 8 in renameGame; both responses are read by
    // getGameListResponse.
    command += "{d}"+Integer.toString(level);

    return sendCommand(command);
  }

  /**
   * Requests the list of games in state 1 with the given name.
   *
   * @param newName  the game name to look for
   * @return true if the command was sent successfully
   */
  public static boolean renameGame(String newName)
  {
    String command = "grs"+"{d}id"+";"+"name"+";"+"player_count"+";"+"difficulty";
    command += "{d}state=1";
    command += ";world_id="+ Integer.toString(0);
    command += ";name="+ newName;
    command += "{d}8";

    return sendCommand(command);
  }

  /**
   * Polls the message queue for max turn time response.
   *
   * @return -1 = success, 2 = parse error, 0 = no action
   */
  public static int getMaxTurnTimeResponse()
  {
    String message;
    String[] data;
    int result = 0;

    try
    {
      if(hasMessages())
      {
        message = takeMessage("gws", true);

        if(message.compareTo("") != 0)
        {
          if((result = parseResultCode(message)) == -1)
          {
            data = splitFields(message, "{d}");
            // Success leaves result at -1 from parseResultCode. maxTurnTime keeps its default of
            // 60 until a response is parsed.
            maxTurnTime = Integer.parseInt(data[0]);
          }
        }
      }
    }
    catch(Exception e)
    {
      // network or resource problems
      result = 2;
    }

    return result;
  }

  /**
   * Polls the message queue for the game list response from the server.
   * Parses semicolon-separated records into the game arrays
   * (gameIds, playerCounts, gameNames, gameDifficulties).
   *
   * @return 1 = success, 2 = parse error
   */
  public static int getGameListResponse()
  {
    String message;
    String[] dataArray;
    int result = 0;

    try
    {
      if(hasMessages())
      {
        // setPlayerSlots also takes "grs" messages, and whichever poller runs first consumes the
        // response. Only one "grs" request should be outstanding.
        message = takeMessage("grs", true);

        if(message.compareTo("") != 0)
        {
          if((result = parseResultCode(message)) == -1)
          {
            // split the game list string
            dataArray = splitFields(message, "{d}");

            int gameCount = dataArray.length;

            // The four game lists are cleared together and stay index-aligned. A record with fewer
            // than four fields throws mid-loop, so on 2 they hold only the records before it.
            gameIds.removeAllElements();
            gameNames.removeAllElements();
            playerCounts.removeAllElements();
            gameDifficulties.removeAllElements();

            for(int i = 0; i < gameCount; i++)
            {
              // an item is represented by a sequence like
              // "id;name;player_count;difficulty"
              String[] record = splitFields(dataArray[i], ";");

              gameIds.addElement(record[0]);
              gameNames.addElement(record[1]);
              playerCounts.addElement(record[2]);
              gameDifficulties.addElement(record[3]);
            }

            result = 1;
          }
        }
      }
    }
    catch(Exception e)
    {
      result = 2;
    }

    return result;
  }

  /**
   * Creates a new room on the server.
   *
   * @param name       room display name
   * @param level      difficulty level
   * @param startNow   if true, room starts immediately
   * @return true if the command was sent successfully
   */
  public static boolean createRoom(String name, int level, boolean startNow)
  {
    // created turns true only when getRoomCreated parses the server's reply.
    created = false;
    difficulty = level;

    String command = "cr{d}";

    command += "name=" + name + ";";
    command += "difficulty=" + Integer.toString(level) + ";";
    command += "first_start=" + ((startNow) ? "1" : "0");
    // join_request=0 is sent only together with first_start=1.
    command += ((startNow) ? ";join_request=0" : "");

    return sendCommand(command);
  }

  /**
   * Polls the message queue for room creation confirmation.
   * Sets gameId and created flag on success.
   *
   * @return 1 = success, 2 = parse error
   */
  public static int getRoomCreated()
  {
    String message;
    String[] data;
    int result = 0;

    try
    {
      if(hasMessages())
      {
        message = takeMessage("cr", true);

        if(message.compareTo("") != 0)
        {
          if((result = parseResultCode(message)) == -1)
          {
            data = splitFields(message, "{d}");
            gameId = Integer.parseInt(data[0]);

            created = true;

            result = 1;
          }
        }
      }
    }
    catch(Exception e)
    {
      result = 2;
    }

    return result;
  }

  /**
   * Joins an existing game by its ID.
   *
   * @param joinGameId  the game ID to join
   * @return true if the join command was sent successfully
   */
  public static boolean joinGame(int joinGameId)
  {
    // gameId is set before the server answers, so it holds the requested id even if the join is
    // refused.
    gameId = joinGameId;
    created = false;

    String command = "j{d}" + Integer.toString(joinGameId);
    return sendCommand(command);
  }

  /**
   * Polls the message queue for join confirmation and player info.
   *
   * @return 9 = player info received, 8 = "alw", 6 = "w", 7 = "d" with "te",
   *         4 = "d", 2 = parse error
   */
  public static int getJoinGame()
  {
    String message;
    String[] dataArray;
    int result = 0;

    try
    {
      if(hasMessages())
      {
        message = takeMessage("j", true);

        if(message.compareTo("") != 0)
        {
          if((result = parseResultCode(message)) == -1)
          {
            dataArray = splitFields(message, "{d}");

            if(dataArray[0].compareTo("alw") == 0)
            {
              result = 8;
            }
            else if(dataArray[0].compareTo("d") == 0)
            {
              result = 4;

              // A lone "d" is already mapped to 4 by parseResultCode. "d{d}te" has two fields and
              // reaches this branch as 7.
              if(dataArray.length > 1 && dataArray[1].compareTo("te") == 0)
                result = 7;
            }
            else if(dataArray[0].compareTo("w") == 0)
            {
              result = 6;
            }
            else
            {
              // player details: id;nickname;score
              String details[] = splitFields(dataArray[0],";");

              // Only three fields are read, so pendingAvatarId keeps its earlier value.
              pendingPlayerId = Integer.parseInt(details[0]);
              pendingNickname = details[1];
              pendingScore = Integer.parseInt(details[2]);

              result = 9;
            }
          }
        }
      }
    }
    catch(Exception e)
    {
      // network or resource problems
      result = 2;
    }

    return result;
  }

  /**
   * Sends a leave notification to the server.
   *
   * @return true if the command was sent successfully
   */
  public static boolean leaveGameCommand()
  {
    String command = "c{d}j{d}" + Integer.toString(gameId);
    return sendCommand(command);
  }

  /**
   * Queries the list of players currently in this game.
   *
   * @return true if the query was sent successfully
   */
  public static boolean getGamePlayers()
  {
    String command = "gps"+"{d}id;nickname;scores;avatar_id"+"{d}room_id="+Integer.toString(gameId);

    return sendCommand(command);
  }

  /**
   * Polls the message queue for game players response.
   * Populates playerIds, playerNicknames, playerScores, playerAvatarIds.
   * Note: despite the name, this does NOT remove the player from the list —
   * it populates the player arrays from the server response.
   *
   * @return 1 = success, 2 = parse error
   */
  public static int removeGamePlayer()
  {
    String message;
    String[] dataArray;
    int result = 0;

    try
    {
      // locate the messsage in the input queue
      if(hasMessages())
      {
        message = takeMessage("gps", true);

        if(message.compareTo("") != 0)
        {
          if((result = parseResultCode(message)) == -1)
          {
            dataArray = splitFields(message, "{d}");

            int playerCount = dataArray.length;

            // The four player lists are cleared together. A record with fewer than four fields
            // throws mid-loop, leaving only the records before it.
            playerIds.removeAllElements();
            playerNicknames.removeAllElements();
            playerScores.removeAllElements();
            playerAvatarIds.removeAllElements();

            for(int i = 0; i < playerCount; i++)
            {
              String[] record = splitFields(dataArray[i], ";");

              playerIds.addElement(record[0]);
              playerNicknames.addElement(record[1]);
              playerScores.addElement(record[2]);
              playerAvatarIds.addElement(record[3]);
            }

            result = 1;
          }
        }
      }
    }
    catch(Exception e)
    {
      // network or resource problems
      result = 2;
    }

    return result;
  }

  /**
   * Polls the message queue for a leave message about the pending player.
   * If it matches, removes the message from the queue.
   *
   * @return 17 = pending player left, 2 = parse error, 0 = no action
   */
  public static int getRemoveGamePlayer()
  {
    String message;
    String[] dataArray;
    int result = 0;

    try
    {
      // locate the messsage in the input queue
      if(hasMessages()) {
        // try to locate the message
        message = takeMessage("c", false);

        if(message.compareTo("") != 0)
        {
          // tokenize the message
          dataArray = splitFields(message, "{d}");

          // does the response belong to the pending player ?
          if(Integer.parseInt(dataArray[1]) == pendingPlayerId)
          {
            pendingPlayerId = -1;

            // remove the message from input queue
            takeMessage("c", true);

            result = 17;
          }
          else
          {
            // another player's leave: drop it, else it hides the later ones
            takeMessage("c", true);
          }
        }
      }
      else
      {
        result = 0;
      }
    }
    catch(Exception e)
    {
      // network or resource problems
      result = 2;
    }

    return result;
  }

  /**
   * Polls the message queue for game events ("a" messages):
   * q, dc, t, alw, d, j and s.
   *
   * @param flag  if true, a quitting player is removed from the local lists
   * @return various event codes, 0 = no event or error
   */
  public static int getEventGame(boolean flag)
  {
    String message;
    String[] dataArray;
    int result = 0;

    try
    {
      // locate the messsage in the input queue
      if(hasMessages())
      {
        // The message is removed before parsing, so a malformed "a" event is dropped and reported
        // as 0.
        message = takeMessage("a", true);

        if(message.compareTo("") == 0)
          return 0;

        // tokenize the message
        dataArray = splitFields(message, "{d}");

        if(dataArray[0].compareTo("q") == 0)
        {
          // a player has left the game
          String[] player = splitFields(dataArray[1], ";");
          targetPlayerId = Integer.parseInt(player[0]);

          // the last field names this player
          if(dataArray.length == 4 && Integer.parseInt(dataArray[3]) == playerId)
          created=true;

          result = 11;

          // A quitting player leaves the local lists only with flag true, while a "dc" always
          // removes.
          if(flag)
          {
            removePlayer();
          }
        }
        else if(dataArray[0].compareTo("dc") == 0)
        {
          // a player has disconnected
          String[] player = splitFields(dataArray[1], ";");

          targetPlayerId = Integer.parseInt(player[0]);

          result = 16;

          removePlayer();
        }
        else if(dataArray[0].compareTo("t") == 0)
        {
          // another player is broadcasting something
          String[] str = splitFields(dataArray[2], ";");

          if(str[0].compareTo("shift") == 0)
          {
            wheelShift = Integer.parseInt(str[1]);
            result = 18;
          }
          else if(str[0].compareTo("letter") == 0)
          {
            hintLetter = str[1].charAt(0);
            result = 19;
          }
          else if(str[0].compareTo("word") == 0)
          {
            hintWord = str[1];
            result = 20;
          }
        }
        else if(dataArray[0].compareTo("alw") == 0)
        {
          // Only this form carries an avatar field and adds the player to the lists. The plain "j"
          // event (code 9) fills only the pending fields.
          if(dataArray[1].compareTo("j") == 0)
          {
            // player details: id;nickname;score;avatar
            String details[] = splitFields(dataArray[2],";");

            pendingPlayerId = Integer.parseInt(details[0]);
            pendingNickname = details[1];
            pendingScore = Integer.parseInt(details[2]);
            pendingAvatarId = Integer.parseInt(details[3]);

            // another player has joined the game
            result = 10;

            addPendingPlayer();
          }
        }
        else if(dataArray[0].compareTo("d") == 0)
        {
          // ignored
        }
        else if(dataArray[0].compareTo("j") == 0)
        {
          // another player trying to join the game
          String details[] = splitFields(dataArray[1],";");

          pendingPlayerId = Integer.parseInt(details[0]);
          pendingNickname = details[1];
          pendingScore = Integer.parseInt(details[2]);

          result = 9;
        }
        else if(dataArray[0].compareTo("s") == 0)
        {
          // ignored
        }
      }
    }
    catch(Exception e)
    {
      // do nothing
      result = 0;
    }

    return result;
  }

  /**
   * Sends a turn action with retry logic.
   * Attempts to send the turn command up to 5 times.
   *
   * @param action      turn action code
   * @param param1      first parameter
   * @param param2      second parameter
   * @return true if the command was sent successfully
   */
  public static boolean sendTurn(int action, String param1, String param2)
  {
    boolean result = false;

    String command = "t{d}" + Integer.toString(action) + "{d}" + param1 + ";" + param2;

    // Up to five attempts; each one re-encodes and writes the whole command.
    for(int trial = 5; trial > 0 && result != true; trial--)
    {
      result = sendCommand(command);
    }

    return result;
  }

  /**
   * Polls the message queue for a turn message queued before any "nt" message.
   *
   * @return 18/19/20 for shift/letter/word, 8 = "alw", an error code,
   *         -1 = unknown turn data, 2 = parse error, 0 = no action
   */
  public static int getTurnCommand()
  {
    String message;
    String[] dataArray;
    String[] details;
    int result = 0;

    try
    {
      if(hasMessages())
      {
        message = "";

        for(int i = 0; i < pendingMessages.size(); i++)
        {
          // Stopping at the first "nt" message keeps turn and no-turn messages in arrival order. A
          // turn message queued behind an unhandled "nt" waits until getNoTurnEvent takes it.
          if(String.valueOf(pendingMessages.elementAt(i)).startsWith("nt{d}"))
            break;

          if(!String.valueOf(pendingMessages.elementAt(i)).startsWith("t{d}"))
              continue;

          message = String.valueOf(pendingMessages.elementAt(i)).substring("t".length(), String.valueOf(pendingMessages.elementAt(i)).length());

          pendingMessages.removeElementAt(i);

          break;

        }

        if(message.compareTo("") == 0)
        {
          result = 0;
          return result;
        }

        // A single-field error keyword returns its code. Any other single field then throws on
        // dataArray[1] and gives 2.
        result = parseResultCode(message);

        if(result != -1)
        {
          return result;
        }

        dataArray = splitFields(message, "{d}");

        if(dataArray[0].compareTo("alw") == 0)
        {
          result = 8;

          return result;
        }

        // Turn data is the second field: "t{d}1{d}shift;3" sets wheelShift to 3. An unknown key
        // leaves result at -1.
        details = splitFields(dataArray[1], ";");

        if(details[0].compareTo("shift") == 0)
        {
          wheelShift = Integer.parseInt(details[1]);

          result = 18;
        }
        else if(details[0].compareTo("letter") == 0)
        {
          hintLetter = details[1].charAt(0);

          result = 19;
        }
        else if(details[0].compareTo("word") == 0)
        {
          hintWord = details[1];

          result = 20;
        }
      }
    }
    catch(Exception e)
    {
      result = 2;
    }

    return result;
  }

  /**
   * Sends an "nt" command.
   *
   * @return true if the command was sent successfully
   */
  public static boolean sendNoTurn()
  {
    String command = "nt";
    return sendCommand(command);
  }

  /**
   * Polls the message queue for an "nt" message queued before any turn message.
   *
   * @return 21 = turnPlayerId set, 8 = "alw", an error code,
   *         2 = parse error, 0 = no action
   */
  public static int getNoTurnEvent()
  {
    String message;
    String[] dataArray;
    int result = 0;

    try
    {
      if(hasMessages())
      {
        message = "";

        for(int i = 0; i < pendingMessages.size(); i++)
        {
          // Mirror of getTurnCommand: an "nt" message queued behind an unhandled turn message
          // waits until getTurnCommand takes it.
          if(String.valueOf(pendingMessages.elementAt(i)).startsWith("t{d}"))
              break;

          if(!String.valueOf(pendingMessages.elementAt(i)).startsWith("nt{d}"))
              continue;

          message = String.valueOf(pendingMessages.elementAt(i)).substring("nt".length(), String.valueOf(pendingMessages.elementAt(i)).length());

          pendingMessages.removeElementAt(i);

          break;

        }

        if(message.compareTo("") == 0)
        {
          // nothing has happened
          result = 0;

          return result;
        }

        result = parseResultCode(message);

        if(result != -1)
        {
          return result;
        }

        dataArray = splitFields(message, "{d}");

        if(dataArray[0].compareTo("alw") == 0)
        {
          result = 8;

          return result;
        }

        turnPlayerId = Integer.parseInt(dataArray[0]);

        result = 21;
      }
    }
    catch(Exception e)
    {
      // network or resource problems
      result = 2;
    }

    return result;
  }

  /**
   * Sends a game entry query ("ge").
   *
   * @return true if the query was sent successfully
   */
  public static boolean getGameEntry()
  {
    String command = "ge";
    return sendCommand(command);
  }

  /**
   * Polls the message queue for game entry response.
   *
   * @return 22 = response with several fields, 23 = single field,
   *         an error code, 0 = no action
   */
  public static int getGameEntryResponse()
  {
    String message;
    String[] dataArray;
    int result = 0;

    try
    {
      if(hasMessages()) {
        message = takeMessage("ge", true);

        if(message.compareTo("") != 0)
        {
          result = parseResultCode(message);

          if(result == -1)
          {
            // get details
            dataArray = splitFields(message, "{d}");

            if(dataArray.length > 1)
            {
              result = 22;
            }
            else
            {
              result = 23;
            }
          }
        }
        else
        {
          // nothing has happened
          result = 0;
        }
      }
    }
    catch(Exception e)
    {
      // ignored
    }

    return result;
  }

  /**
   * Polls the message queue for the server's time limit.
   *
   * @return 1 = success, an error code, 0 = no action
   */
  public static int getTimeLimitResponse()
  {
    String message;
    String[] dataArray;
    int result = 0;

    try
    {
      // locate the messsage in the input queue
      if(hasMessages())
      {
        // try to locate the message
        message = takeMessage("te", true);

        if(message.compareTo("") != 0){
          if((result = parseResultCode(message)) == -1) {
            // split the commands
            dataArray = splitFields(message, "{d}");
            // If parseInt fails, result is already -1 and the catch keeps it, so a non-numeric
            // value returns -1.
            timeLimit = Integer.parseInt(dataArray[0]);

            result = 1; // we got the time limit
          }
        }
      }
      else
      {
        result = 0; // waiting
      }
    }
    catch(Exception e)
    {
      // network or resource problems
    }

    return result;
  }

  /**
   * Polls the message queue for a disconnect notification.
   *
   * @return 14 = server disconnected, 0 = no action
   */
  public static int getDisconnect()
  {
    String message;
    int result = 0;

    try
    {
      // locate the messsage in the input queue
      if(hasMessages())
      {
        // try to locate the message
        message = takeMessage("dc", true);

        if(message.compareTo("") != 0)
        {
          // A top-level "dc" closes this side too. An "a{d}dc{d}..." event about another player is
          // handled by getEventGame instead.
          disconnect();

          result = 14;
        }
      }
      else
      {
        result = 0; // waiting
      }
    }
    catch(Exception e)
    {
      // network or resource problems
    }

    return result;
  }

  /**
   * Polls the message queue for a quit notification.
   *
   * @return 15 = server quit, 0 = no action
   */
  public static int getQuit()
  {
    String message;
    int result = 0;

    try
    {
      // locate the messsage in the input queue
      if(hasMessages())
      {
        // try to locate the message
        message = takeMessage("q", true);

        if(message.compareTo("") != 0)
        {
          result = 15;
        }
      }
      else
      {
        result = 0; // waiting
      }
    }
    catch(Exception e)
    {
      // network or resource problems
    }

    return result;
  }

  /**
   * Polls the message queue for an "alw" message.
   *
   * @return 8 = "alw", 10 = another player joined,
   *         an error code, 2 = parse error, 0 = no action
   */
  public static int waitForEventGame()
  {
    String message;
    String[] dataArray;
    int result = 0;

    try
    {
      // locate the messsage in the input queue
      if(hasMessages())
      {
        // try to locate the message
        message = takeMessage("alw", true);

        if(message.compareTo("") != 0)
        {
          // tokenize the message
          if((result = parseResultCode(message)) == -1)
          {
            dataArray = splitFields(message, "{d}");

            // "alw{d}alw" yields 8. "alw{d}j{d}id;nick;score;avatar" adds the player and yields
            // 10.
            if(dataArray[0].compareTo("alw") == 0)
            {
              result = 8;
            }
            else if(dataArray[0].compareTo("j") == 0)
            {
              // player details: id;nickname;score;avatar
              String details[] = splitFields(dataArray[1],";");

              pendingPlayerId = Integer.parseInt(details[0]);
              pendingNickname = details[1];
              pendingScore = Integer.parseInt(details[2]);
              pendingAvatarId = Integer.parseInt(details[3]);

              // another player has joined the game
              result = 10;

              addPendingPlayer();
            }
          }
        }
      }
      else
      {
        result = 0; // waiting
      }
    }
    catch(Exception e)
    {
      // network or resource problems
      result = 2;
    }

    return result;
  }

  /**
   * Sends a "d" command for the pending player.
   *
   * @return true if the command was sent successfully
   */
  public static boolean discardEventGame()
  {
    boolean result = false;

    String command = "d{d}";
    command += "j{d}"+Integer.toString(pendingPlayerId);
    if(sendCommand(command))
    {
      // The id is cleared only after a successful send, so a failed call can be repeated for the
      // same player.
      pendingPlayerId = -1;
      result = true;
    }

    return result;
  }

  /**
   * Sends an "alw" command for the pending player.
   *
   * @return true if the command was sent successfully
   */
  public static boolean discardEventWait()
  {
    boolean result = false;

    String command = "alw{d}";
    command += "j{d}"+Integer.toString(pendingPlayerId);

    if(sendCommand(command))
    {
      // The id is cleared only after a successful send, so a failed call can be repeated for the
      // same player.
      pendingPlayerId = -1;
      result = true;
    }

    return result;
  }

  /**
   * Sends an avatar selection to the server.
   *
   * @param avatarId  the avatar ID to select
   * @param name      the player's nickname
   * @return true if the command was sent successfully
   */
  public static boolean switchAvatar(int avatarId, String name)
  {
    String command = "cb{d}nickname="+name+";"+"avatar_id="+Integer.toString(avatarId);
    return sendCommand(command);
  }

  /**
   * Polls the message queue for avatar selection confirmation.
   *
   * @return 8 = success, 2 = parse error
   */
  public static int getAvatar()
  {
    String message;
    String[] dataArray;
    int result = 0;

    try
    {
      if(hasMessages())
      {
        message = takeMessage("cb", true);

        if(message.compareTo("") != 0)
        {
          if((result = parseResultCode(message)) == -1)
          {
            dataArray = splitFields(message, "{d}");

            avatarPlayerId = Integer.parseInt(dataArray[0]);

            result = 8;
          }
        }
      }
    }
    catch(Exception e)
    {
      // network or resource problems
      result = 2;
    }

    return result;
  }

  /**
   * Sends a download sign request with the current difficulty.
   *
   * @return true if the command was sent successfully
   */
  public static boolean downloadSignRequest()
  {
    String command = "dld{d}sign="+Integer.toString(difficulty)+"{d}"+"1"+"{d}"+"random";

    return sendCommand(command);
  }

  /**
   * Polls the message queue for download info (relay host:port).
   *
   * @return 1 = success, an error code, 0 = no action
   */
  public static int getDownloadInfo()
  {
    int result = 0;
    String message;
    String[] dataArray;

    try
    {
      if(hasMessages())
      {
        message = takeMessage("dld", true);

        if(message.compareTo("") != 0)
        {
          if((result = parseResultCode(message)) == -1)
          {
            dataArray = splitFields(message, "{d}");

            // split the "host:port" string
            String[] tokens = splitFields(dataArray[0], ":");

            taskText = tokens[0];
            // A value without ":" throws here after taskText was set, and -1 is returned.
            answerWord = tokens[1];

            result = 1;
          }
        }
      }
    }
    catch(Exception e)
    {
      // ignored
    }

    return result;
  }

  /**
   * Sends a players query to determine player slots.
   *
   * @return true if the command was sent successfully
   */
  public static boolean getPlayers()
  {
    String command = "grs"+"{d}players"+"{d}id="+Integer.toString(gameId)+"{d}"+"1";

    return sendCommand(command);
  }

  /**
   * Polls the message queue for the player seat assignments.
   *
   * @return 1 = success, 2 = parse error
   */
  public static int setPlayerSlots()
  {
    int result = 0;
    String message;
    String[] dataArray;

    try
    {
      if(hasMessages())
      {
        message = takeMessage("grs", true);

        if(message.compareTo("") != 0)
        {
          if((result = parseResultCode(message)) == -1)
          {
            dataArray = splitFields(message, "{d}");

            // split the comma separated seats
            String[] tokens = splitFields(dataArray[0], ",");

            // The first seat also becomes turnPlayerId. Fewer than three seats throw after seatIds
            // was cleared, leaving it partly filled with result 2.
            seatIds.removeAllElements();

            turnPlayerId = Integer.parseInt(tokens[0]);
            seatIds.addElement(tokens[0]);
            seatIds.addElement(tokens[1]);
            seatIds.addElement(tokens[2]);

            result = 1;
          }
        }
      }
    }
    catch(Exception e)
    {
      // network or resource problems
      result = 2;
    }

    return result;
  }

  /**
   * Sends the game start command with relay info and player seats.
   *
   * @return true if the command was sent successfully
   */
  public static boolean startGame()
  {
    slotCount = 3;

    // seatIds must hold at least three entries, or elementAt throws out of this method, which has
    // no catch. The field order must match what getStartGame parses.
    String command = "gs{d}" + difficulty + ";" + answerWord + ";" + taskText + ";" + Integer.toString(slotCount) + ";" + seatIds.elementAt(0) + "," + seatIds.elementAt(1) + "," + seatIds.elementAt(2);

    return sendCommand(command);
  }

  /**
   * Polls the message queue for game start confirmation.
   * Sets difficulty, relay info, and player slots.
   *
   * @return 13 = game started, 2 = parse error, 0 = no action
   */
  public static int getStartGame()
  {
    int result = 0;
    String message;
    String[] dataArray;

    try
    {
      if(hasMessages())
      {
        message = takeMessage("gs", true);

        if(message.compareTo("") != 0)
        {
          if((result = parseResultCode(message)) == -1)
          {
            // When created is true the current settings are kept. Otherwise they are read from the
            // second field, in the order startGame writes them.
            if(!created)
            {
              dataArray = splitFields(message, "{d}");

              // split the ";" separated game settings
              String[] tokens = splitFields(dataArray[1], ";");

              difficulty = Integer.parseInt(tokens[0]);
              answerWord = tokens[1];
              taskText = tokens[2];
              slotCount = Integer.parseInt(tokens[3]);

              String[] positions = splitFields(tokens[4], ",");

              seatIds.removeAllElements();

              seatIds.addElement(positions[0]);
              seatIds.addElement(positions[1]);
              seatIds.addElement(positions[2]);

              // turnPlayerId is reset only on this path; with created set it keeps its earlier
              // value.
              turnPlayerId = 0;
            }

            totalBonus = 0;

            // add a tenth of the score of every other player
            // whose score is higher than this player's
            int originIndex = playerIds.indexOf(Integer.toString(playerId));

            // Example: own score 100, others 150 and 80 give 15. Integer division drops the
            // remainder, so 159 would add 15.
            for(int index = 0; index < playerIds.size(); index++)
            {
              if(index != originIndex)
              {
                // originIndex is -1 when this player's id is not listed, and then every listed
                // player is compared.
                int score = Integer.parseInt(playerScores.elementAt(index).toString());

                if(playerScore < score)
                  totalBonus += score/10;
              }
            }

            // game has started
            result = 13;
          }
        }
        else
        {
          // no meaningful response type found
          result = 0;
        }
      }
      else
      {
        // waiting
        result = 0;
      }
    }
    catch(Exception e)
    {
      // network or resource problems
      result = 2;
    }

    return result;
  }

  /**
   * Sends a chat message.
   *
   * @param text  the message text
   * @return true if the command was sent successfully
   */
  public static boolean sendMessage(String text)
  {
    String command = "m{d}" + Integer.toString(playerId) + "{d}" + text;
    return sendCommand(command);
  }

  /**
   * Polls the message queue for an incoming chat message.
   * Extracts message text and sender. A text carrying the marker
   * is cut at the marker and has no sender.
   *
   * @return 1 = message received, 2 = parse error, 0 = no action
   */
  public static int getMessage()
  {
    String message;
    String[] dataArray;
    int result = 0;

    try
    {
      if(hasMessages())
      {
        message = takeMessage("m", true);

        if(message.compareTo("") != 0)
        {
          // The text must not contain "{d}", or the sender id no longer sits in the second field.
          dataArray = splitFields(message, "{d}");

          if(dataArray.length > 1)
          {
            int markerIndex;
            messageText = dataArray[0];
            // The test is > 0, so a marker at the very start of the text is not cut.
            if((markerIndex = messageText.indexOf("0xbcfdeff42")) > 0)
            {
              messageText = messageText.substring(0, markerIndex);
              messageSender = "";
            }
            else
            {
              // The sender id is looked up as a string. An unknown id makes elementAt(-1) throw,
              // so the message is consumed and 2 returned.
              messageSender = String.valueOf(playerNicknames.elementAt(playerIds.indexOf(dataArray[1])));
            }

            result = 1;
          }
        }
      }
    }
    catch(Exception e)
    {
      result = 2;
    }

    return result;
  }

  /**
   * Sends a quit command and clears the local player lists.
   *
   * @return true if the command was sent successfully
   */
  public static boolean quitGame()
  {
    boolean result = sendCommand("q");

    // The local lists are cleared only when the quit command was written.
    if(result) {
      playerIds.removeAllElements();
      playerNicknames.removeAllElements();
      playerScores.removeAllElements();
      playerAvatarIds.removeAllElements();
    }

    return result;
  }

  /**
   * Disconnects from the server.
   * Sends a "dc" command and cleans up socket resources.
   * No-op if already disconnected.
   *
   * @return true if fully disconnected, false on error
   */
  public static boolean disconnect()
  {
    if(!connected)
      return true;

    // This is sent while the streams are still open, and its result is ignored so the link is
    // closed either way.
    sendCommand("dc");

    boolean result = false;

    try
    {
      messageReader.stop(); // request thread stop

      // processIncoming returns early once messageReader is null.
      ioThread = null;
      messageReader = null;

      output.close ();
      reader.close ();

      socket.close ();

      // connected is cleared only when every close succeeded.
      connected = false;
      result = true;
    }
    catch(Exception e)
    {
      // ignored
    }

    return result;
  }

  /**
   * Encodes a string as modified UTF-8 bytes without the 2-byte length prefix.
   *
   * @param data  the string payload to encode
   * @return the encoded bytes, or empty array on error
   */
  public static byte[] encodeFrame(String data)
  {
    // Modified UTF-8 differs from standard UTF-8 only for NUL and for characters outside the Basic
    // Multilingual Plane. Incoming data is decoded as standard UTF-8.
    byte[] result;

    try
    {
      // temporary stream used to encode the command
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      // we use a data output stream to encode the string according
      // to UTF8
      DataOutputStream writer = new DataOutputStream(buffer);

      // write the command to the stream
      writer.writeUTF(data);

      // get the buffer
      byte[] rawBuffer = buffer.toByteArray();
      // writeUTF puts a 2-byte length before the text bytes. Dropping it means "{q}nt" gives 7 raw
      // bytes and 5 returned.
      result = new byte[rawBuffer.length - 2];

      // copy the buffer, skipping the length prefix
      for(int i = 2; i < rawBuffer.length; i++)
        result[i - 2] = rawBuffer[i];

      // close the streams
      buffer.close();
      writer.close();
    }
    catch(Exception ioException)
    {
      // deliver an empty buffer
      result = new byte[0];
    }

    // writeUTF throws when the encoding exceeds 65535 bytes; that path returns an empty array.
    return result;
  }

  /**
   * Splits a string by a delimiter, dropping one trailing delimiter
   * and skipping a leading one.
   *
   * @param input      the string to split
   * @param delimiter  the delimiter to split on
   * @return array of split fields
   */
  public static final String[] splitFields(String input, String delimiter)
  {
    // decomposed array
    if(input.indexOf(delimiter) < 0)
    {
      // With no delimiter the whole input is the only field, so "" gives {""}.
      String[] result = new String[1];
      result[0] = input; // one element
      return result;
    }

    // remove the delimiter from the end
    if(input.endsWith(delimiter))
      input = input.substring(0, input.length() - delimiter.length());

    // determine the number of elements in the array
    int elementCount = 0;

    // add another element if there is an element behind ( can be empty )
    if(!input.startsWith(delimiter))
      elementCount++;

    // determine the expected number of elements in the array
    for(int i = 0, charCount = input.length(); i < charCount; i++)
    {
      // one more element in the array
      if(input.startsWith(delimiter, i))
      {
        // Each match is stepped over so its own characters are not rescanned. Because the loop's
        // i++ also runs, a delimiter directly after another is not counted, and "a;;b" gives
        // {"a","b"}.
        elementCount++;
        i += delimiter.length();
      }
    }

    // decomposed buffer
    String[] buffer = new String[elementCount];

    for(int i = 0; i < elementCount; i++)
    {
      // jump over beginning delimiter
      int firstPosition = input.indexOf(delimiter);

      // One delimiter at the head is stripped, so "{d}5;x" gives {"5;x"}. The "{d}" that
      // takeMessage leaves in front therefore never yields an empty first field.
      if(firstPosition == 0)
        firstPosition = (input = input.substring(delimiter.length(), input.length())).indexOf(delimiter);

      // determine the last position
      if(firstPosition < 0)
        break;

      // extract the substring
      buffer[i] = input.substring(0, firstPosition);

      // keep the remainder
      input = input.substring(firstPosition + delimiter.length(), input.length());
    }

    // determine the last element of the buffer
    buffer[elementCount - 1] = input;

    // One trailing delimiter is dropped, so "a;b;" gives {"a","b"}. The result always holds at
    // least one element.
    return buffer;
  }

  /** Adds the pending player to the player arrays (id, nickname, score, avatar). */
  private static void addPendingPlayer()
  {
    // Appends to all four lists so they stay the same length, then clears the pending id.
    playerIds.addElement(Integer.toString(pendingPlayerId));
    playerNicknames.addElement(String.valueOf(pendingNickname));
    playerScores.addElement(Integer.toString(pendingScore));
    playerAvatarIds.addElement(Integer.toString(pendingAvatarId));

    pendingPlayerId = -1;
  }

  /** Removes the targeted player from all player arrays. */
  private static void removePlayer()
  {
    // The four player lists are parallel by index; an id that is not listed leaves them unchanged.
    int playerIndex = playerIds.indexOf(Integer.toString(targetPlayerId));
    if(playerIndex < 0)
      return;

    playerIds.removeElementAt(playerIndex);
    playerNicknames.removeElementAt(playerIndex);
    playerScores.removeElementAt(playerIndex);
    playerAvatarIds.removeElementAt(playerIndex);
  }

  /**
   * Returns the slot for this player: 2 minus its seat index.
   */
  public static int getRoomSlot() {
    // Seat index 0, 1 or 2 maps to 2, 1 or 0, and an unseated id gives indexOf -1 and so 3. Ids
    // are compared as Integer.toString strings.
    return 2 - seatIds.indexOf(Integer.toString(playerId));
  }

  /**
   * Returns the slot for the avatar choice: 2 minus its seat index.
   */
  public static int getAvatarSlot() {
    // Same mapping as getRoomSlot; 3 when avatarPlayerId is not seated.
    return 2 - seatIds.indexOf(Integer.toString(avatarPlayerId));
  }

  /**
   * Returns the slot for the targeted player: 2 minus its seat index.
   */
  public static int getPlayerSlot() {
    // Same mapping as getRoomSlot; 3 when targetPlayerId is not seated.
    return 2 - seatIds.indexOf(Integer.toString(targetPlayerId));
  }

  /**
   * Returns the slot for turnPlayerId: 2 minus its seat index.
   */
  public static int getInitialSlot() {
    // Same mapping as getRoomSlot; 3 when turnPlayerId is not seated.
    return 2 - seatIds.indexOf(Integer.toString(turnPlayerId));
  }

  /** Clears all pending messages from the queue. */
  public static void flushMessages() {
    pendingMessages.removeAllElements();
  }

  /**
   * Processes incoming socket data.
   * Takes the bytes collected by the reader thread, decodes them, and
   * splits them into individual messages using the "{q}" and "{r}" delimiters.
   */
  public static void processIncoming()
  {
    if(messageReader == null)
      return;

    // take whatever the reader thread has collected so far
    byte buffer[] = null;

    // Bytes are taken only while the reader is not busy. The buffer is reset right after copying
    // so no byte is queued twice.
    if(!messageReader.busy && messageReader.buffer.size() > 0)
    {
      buffer = messageReader.buffer.toByteArray();
      messageReader.buffer.reset();
    }

    if(buffer != null)
    {
      String messageBuffer;
      // Any incoming data refreshes the idle timer, not only a "p" message.
      lastActivityTime = System.currentTimeMillis ();

      String[] messagesString = null;
      String[][] messagesStringBuffer = null;

      try
      {
        messageBuffer = new String(buffer, 0, buffer.length, "UTF-8");
      }
      catch(UnsupportedEncodingException e)
      {
        messageBuffer = Encoder.toText(buffer, buffer.length);
      }

      // After splitting on "{q}" and then "{r}", each entry starts with its action, e.g.
      // "gps{d}42". Entries keep arrival order, which the turn pollers rely on.
      messagesString = splitFields(messageBuffer, "{q}");
      messagesStringBuffer = new String[messagesString.length][];

      for(int pos = 0; pos < messagesString.length; pos++)
        messagesStringBuffer[pos] = splitFields(messagesString[pos], "{r}");

      // advance the pending messages
      for(int i = 0; i < messagesStringBuffer.length; i++)
      {
        for(int j = 0; j < messagesStringBuffer[i].length; j++)
        {
          pendingMessages.addElement(messagesStringBuffer[i][j]);
        }
      }
    }
  }

  /**
   * Checks for network timeout and polls pending messages.
   *
   * @return 1 = activity detected, 5 = timeout, 2 = parse error
   */
  public static int checkTimeout() {
    int result = 0;

    try {

      if(hasMessages()) {
        String message = takeMessage("p", true);

        if(message.compareTo("") != 0) {
          result = 1;

          // keep socket alive
          lastActivityTime = System.currentTimeMillis ();
        }
      }

      // Example: a first byte of 30 gives 90000 ms. A "p" message found in this same call wins
      // over the timeout test.
      if(result != 1 && lastActivityTime + timeoutMillis < System.currentTimeMillis ()) {
        result = 5;
      }
    }
    catch(Exception e) {
      // network or resource problems
      result = 2;
    }

    return result;
  }

}
