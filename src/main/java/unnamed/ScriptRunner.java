/*
 * Loads level scripts and runs their event commands against a GameScreen. loadScript reads a
 * property file once: header lines configure the game directly, and each event's root block
 * becomes its own ScriptRunner, carrying the event's trigger and loop values, registered through
 * game.addTask. A runner steps through its lines by position: executeLine parses the current line
 * into key and args and performs it. Its return value says whether the next line can run at once
 * or the script should wait, and callers move on with advance. Conditional lines go through
 * executeIf, which evaluates the condition with evaluateCondition and getFunctionValue, runs one
 * branch by calling executeLine itself and leaves position on endIf.
 */
package unnamed;

public final class ScriptRunner {

	/**
	 * Command name and comma-split arguments of the line last parsed; the nested executeLine calls
	 * inside executeIf overwrite both, so they only hold for the most recent parseLine.
	 */
	private String key;
	private String[] args;
	private String[] lines;
	/**
	 * Index of the line executeLine runs next; executeIf moves it through a block and leaves it on
	 * the endIf it stopped at.
	 */
	public int position;
	/**
	 * Set from the event's trigger line by loadScript.
	 */
	public int trigger;
	public boolean loop;
	/**
	 * Recreated with 20 false entries by every loadScript call; being static, it is shared by all
	 * runners.
	 */
	public static boolean flags[];
	/**
	 * True when playSprite's fifth argument is "true"; reset clears it.
	 */
	public boolean waitForSprite;
	private GameScreen game;
	/**
	 * Start and end keyword pairs for extractBlock, chosen by row index; loadScript uses row 3 for
	 * the grid table.
	 */
	private static final String blockKeywords[][] = {
		{
			"init", "endInit"
		}, {
			"syn", "endSyn"
		}, {
			"while", "endWhile"
		}, {
			"table", "endTable"
		}
	};
	/**
	 * The order is relied on twice: findOperator scans from the end so the two-character operators
	 * match first, and evaluateCondition's switch uses these indices, 0 for "=" up to 5 for "!=".
	 */
	private static String operators[] = {
		"=", ">", "<", ">=", "<=", "!="
	};

	public ScriptRunner(String[] lines, GameScreen game) {
		this.lines = lines;
		this.game = game;
		position = 0;
	}

	public final boolean hasNext()
	{
		if(position <= lines.length - 1)
		{
			return true;
		}
		return false;
	}

	public final void reset()
	{
		position = 0;
		waitForSprite = false;
	}

	/**
	 * Performs the line at position and returns true when the next line can run at once; it
	 * returns false for talk, tip, setTextBox, a waiting playSprite, a pending purchase, or when
	 * the line left the game paused, as backMenu and showMap do. Position moves here only through
	 * return, else, endIf and if lines.
	 */
	public final boolean executeLine()
	{
		parseLine(lines[position]);
		// Cleared before each line, so the check at the end sees only a pause set while this line
		// ran.
		game.paused=false;
		// Any key beginning with "if" is a conditional, and its result comes from executeIf.
		if(key.startsWith("if"))
		{
			return executeIf();
		} else
		if(key.equals("addFood"))
		{
			game.spawner.spawn(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
		} else
		if(key.equals("buyGame"))
		{
			// Shows the purchase prompt and waits only when this is not the box version and the
			// game is neither purchased nor unlocked; otherwise the line simply continues.
			if(!GameMain.boxVersion && !game.gameContext.purchased && !GameState.isUnlocked())
			{
				GameMain.showPurchase(game, 0, GameState.productIds[0], null);
				return false;
			}
		} else
		if(key.equals("setSkip"))
		{
			game.skippable = args[0].equals("true");
		} else
		if(key.equals("addCollide"))
		{
			game.markCell(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
		} else
		if(key.equals("setEnd"))
		{
			game.setCursor(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		} else
		if(key.equals("blank") || key.equals("black"))
		{
			// An argument of "0" turns blank on; any other argument turns it off.
			GameState.blank = args[0].equals("0");
		} else
		if(key.equals("repaint"))
		{
			GameState.reset(false, true);
		} else
		if(key.equals("talk"))
		{
			// A talk line with a different argument count does nothing but still makes the script
			// wait.
			if(args.length == 3)
			{
				game.gameContext.talk(args[0], args[1], args[2].equals("true"));
			}
			return false;
		} else
		if(key.equals("setSanke"))
		{
			// A first argument of "0" gives true; the next four are parsed as integers.
			boolean first = args[0].equals("0");
			game.startBoard(first, Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]));
		} else
		if(key.equals("changeLevel"))
		{
			game.gameContext.progress = Integer.parseInt(args[0]);
			GameState.resetGame();
			GameMain.startGame();
		} else
		if(key.equals("tip"))
		{
			return false;
		} else
		if(key.equals("setMapPoint"))
		{
			game.moveMapSelector(Integer.parseInt(args[0]));
		} else
		if(key.equals("backMenu"))
		{
			GameMain.startMenu(0);
			game.paused=true;
		} else
		if(key.equals("return"))
		{
			// Rewinds to the first line: position stands one before it, as the caller's advance
			// after this moves it on by its step.
			reset();
			position = -1;
		} else
		if(key.equals("showResult"))
		{
			game.showResult();
		} else
		if(key.equals("showMap"))
		{
			game.showMap();
			game.paused=true;
		} else
		if(key.equals("playSprite"))
		{
			game.activateOverlay(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
			// A fifth argument of "true" makes this line wait; anything else lets the script
			// continue at once.
			waitForSprite = args[4].equals("true");
			if(!waitForSprite)
			{
				return true;
			} else
			{
				return false;
			}
		} else
		if(key.equals("setTextBox"))
		{
			game.showMessage(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]), args[4]);
			return false;
		} else
		if(key.equals("setPoint"))
		{
			if(game.mapSelector != null)
			{
				// Applied only when a map selector exists; the argument is a single '|'-separated
				// list of integers.
				game.mapSelector.setPoints(ResourceUtil.splitInts(args[0], "|"));
			}
		} else
		if(key.equals("endSprite"))
		{
			game.hideOverlay(Integer.parseInt(args[0]));
		} else
		if(key.equals("else") || key.equals("endIf"))
		{
			// Reached after a line in an if block paused the script: an else branch is skipped.
			while(!lines[position].equals("endIf"))
			{
				position++;
			}
		} else
		{
			// Unknown keys are printed and skipped, and the script continues.
			System.out.println("error key " + key);
		}
		if(game.paused)
		{
			return false;
		}
		return true;
	}

	/**
	 * Moves position by num lines; executeIf uses it to step through branches.
	 */
	public final void advance(int num)
	{
		position += num;
	}

	/**
	 * Gives the index in operators of the operator that str starts with, or -1: for ">=2", the
	 * text after the ')' of "getAiGrade()>=2", it returns 3, while a leading space before the
	 * operator yields -1.
	 */
	private final int findOperator(String str)
	{
		for(int i = operators.length - 1; i >= 0; i--)
		{
			if(str.startsWith(operators[i]))
			{
				return i;
			}
		}

		return -1;
	}

	// Returns the lines between the start and end keywords of the first non-empty block found from start on.
	public static final String[] extractBlock(int index, String lines[], int start)
	{
		// Null lines give null, as does a search that finds no block with at least one line
		// inside.
		if(lines == null)
		{
			return null;
		}
		for(int i = start; i < lines.length; i++)
		{
			if(!lines[i].startsWith(blockKeywords[index][0]))
			{
				continue;
			}
			// end stays i + 1 when no end keyword follows, so the size check below skips that
			// start line; both keywords are matched by prefix.
			int end = i + 1;
			for(int j = end; j < lines.length; j++)
			{
				if(lines[j].startsWith(blockKeywords[index][1]))
				{
					end = j;
					break;
				}
			}

			if(end - i < 2)
			{
				continue;
			}
			String result[] = new String[end - i - 1];
			for(int j = 0; j < result.length; j++)
			{
				result[j] = lines[j + i + 1];
			}

			return result;
		}

		return null;
	}

	/**
	 * Skips the token and exactly one following character, whatever it is, then trims: "enemy=3"
	 * gives "3", but "enemy = 3" gives "= 3".
	 */
	private static final String getValue(String line, String token)
	{
		return line.substring(token.length() + "=".length()).trim();
	}

	/**
	 * A failed load prints the trace and returns with only flags reset; a file whose readLines
	 * gives null also stops here.
	 */
	public static final void loadScript(String script, GameScreen game)
	{
		flags = new boolean[20];
		int i = 0;
		int trigger = 0;
		boolean loop = false;
		PropertyFile file;
		try
		{
			file = PropertyFile.load(script);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return;
		}
		String lines[];
		if((lines = file.readLines()) == null)
		{
			return;
		}
		// Each pass matches lines[i] by prefix in the order below, ignores lines matching no
		// keyword, and the i++ at the bottom moves past whichever line the branch left i on.
		do
		{
			if(lines[i].startsWith("event"))
			{
				// Both bounds default to the line after event, so an event without root and
				// endRoot lines fails the size check; if several appear before endEvent, the last
				// ones seen win.
				int rootEnd = i + 1;
				int rootStart = i + 1;
				for(int j = i + 1; j < lines.length; j++)
				{
					if(lines[j].startsWith("id"))
					{
						Integer.parseInt(getValue(lines[j], "id"));
						continue;
					}
					if(lines[j].startsWith("loop"))
					{
						loop = getValue(lines[j], "loop").equals("true");
						continue;
					}
					if(lines[j].startsWith("trigger"))
					{
						trigger = Integer.parseInt(getValue(lines[j], "trigger"));
						continue;
					}
					if(lines[j].startsWith("endRoot"))
					{
						rootEnd = j;
						continue;
					}
					if(lines[j].startsWith("root"))
					{
						rootStart = j;
						continue;
					}
					if(lines[j].startsWith("endEvent"))
					{
						i = j;
						break;
					}
				}

				// An event whose root block is empty keeps i on endEvent; trigger and loop carry
				// over to later events unless set again.
				if(rootEnd - rootStart >= 2)
				{
					String result[] = new String[rootEnd - rootStart - 1];
					for(int j = 0; j < result.length; j++)
					{
						result[j] = lines[rootStart + j + 1];
					}

					ScriptRunner child = new ScriptRunner(result, game);
					child.trigger = trigger;
					child.loop = loop;
					i = rootEnd + 1;
					game.addTask(child);
				}
			} else
			if(lines[i].startsWith("bg"))
			{
				game.mapName = getValue(lines[i], "bg");
			} else
			if(lines[i].startsWith("enemy"))
			{
				game.setEnemy(Integer.parseInt(getValue(lines[i], "enemy")));
			} else
			if(lines[i].startsWith("aiGrade"))
			{
				game.aiGrade = Integer.parseInt(getValue(lines[i], "aiGrade"));
			} else
			if(lines[i].startsWith("flushFood"))
			{
				if(!lines[i].equals(null))
				{
					// The value holds two comma-separated integers passed on to the spawner.
					int res[] = ResourceUtil.splitInts(getValue(lines[i], "flushFood"), ",");
					game.spawner.setFoodFlush(res[0], res[1]);
				}
			} else
			if(lines[i].startsWith("flushItem"))
			{
				if(!lines[i].equals(null))
				{
					int res[] = ResourceUtil.splitInts(getValue(lines[i], "flushItem"), ",");
					game.spawner.setItemFlush(res[0], res[1]);
				}
			} else
			if(lines[i].startsWith("setMode"))
			{
				game.mode = Integer.parseInt(getValue(lines[i], "setMode"));
			} else
			if(lines[i].startsWith("setTime"))
			{
				game.bonusTimes = ResourceUtil.splitInts(getValue(lines[i], "setTime"), ",");
			} else
			if(lines[i].startsWith("initSprite"))
			{
				// The first field is parsed as an integer; the next two are passed on as strings.
				String res[] = ResourceUtil.split(getValue(lines[i], "initSprite"), ",");
				game.addOverlay(Integer.parseInt(res[0]), res[1], res[2]);
			} else
			if(lines[i].startsWith(blockKeywords[3][0]))
			{
				// The search starts at i, so extractBlock finds this table line itself; row j of
				// the table fills row j of savedGrid, column by column.
				String table[] = extractBlock(3, lines, i);
				if(table != null)
				{
					game.savedGrid = new int[13][13];
					for(int j = 0; j < table.length; j++)
					{
						int res[] = ResourceUtil.splitInts(table[j], ",");
						for(int k = 0; k < res.length; k++)
						{
							game.savedGrid[j][k] = res[k];
						}

					}

					// Example: a table at 4 with two rows puts i on endTable at 7, and the i++
					// below resumes at 8.
					i += table.length + 1;
				}
			}
			i++;
		} while(i < lines.length);
	}

	/**
	 * Returns true only if at least one branch line ran and every one returned true, so a false
	 * condition without else returns false, as does a branch line that asks to wait.
	 */
	public final boolean executeIf()
	{
		boolean result = false;
		
		// The condition is the text after the first "if ": "if getAiGrade()>2" gives
		// "getAiGrade()>2".
		int i = lines[position].indexOf("if ");
		String ifCondition = lines[position].substring(i + 3);
		if(evaluateCondition(ifCondition))
		{
			advance(1);
			while(hasNext()) 
			{
				if(executeLine() )
				{
					result = true;
				}
				else
				{
					// A line that pauses the script ends the block here; the caller goes on after
					// it, and a later else line skips its branch.
					return false;
				}
				advance(1);
				
				// else and endIf are recognised only as whole lines, checked after each executed
				// line.
				if( lines[position].equals("else") )
				{
					// The else branch is skipped up to the first endIf, where position stays.
					position++;
					while( !lines[position].equals("endIf") )
					{
						position++;
					}
					break;
				}
				
				if( lines[position].equals("endIf") )
					break;
			}
		}
		else
		{
			advance(1);
			while(hasNext()) 
			{
				if( lines[position].equals("else") )
				{
					advance(1);
					while( !lines[position].equals("endIf") )
					{						
						if(executeLine())
						{
							result = true;
						}						
						else
						{
							return false;
						}
						advance(1);
					}		
					return result;
				}
				else if( lines[position].equals("endIf") )
				{
					break;
				}
				else
				{
					// Lines of the true branch are passed over without running.
					position++;
				}
			}
		}	
		return result;
	}

	/**
	 * Splits at the first ')': the left side runs through it and the operator must follow
	 * directly, else the result is false. With aiGrade 3, "getAiGrade()>=2" compares 3 >= 2 and
	 * gives true; a right side of "true" means left > 0, and "false" means left <= 0.
	 */
	public final boolean evaluateCondition(String condition)
	{
		System.out.println("isCondition  " + condition);
		int k = condition.indexOf(")");
		// The two-character operators are sought first, so ">=" and "<=" are not read as ">" and
		// "<".
		int i = findOperator(condition.substring(k + 1, condition.length()));
		if(i == -1)
		{
			return false;
		}
		int leftValue = getFunctionValue(condition.substring(0, k + 1));
		System.out.println(" getFunctionValue " + leftValue);
		// The right text starts just past the operator: for "getAiGrade()>=2", 11 + 2 + 1 = 14,
		// giving "2".
		String rightValuestr = condition.substring(k + operators[i].length() + 1, condition.length());
		int rightValue = getFunctionValue(rightValuestr);
		
		System.out.println(" getFunctionValuevvvv " + rightValue);
		// -100 means the right side is a literal, not a function call
		if(rightValue == -100)
		{
			if(rightValuestr.equals("true"))
			{
				if(leftValue > 0)
				{
					return true;
				}
				return false;
			}
			if(rightValuestr.equals("false"))
			{
				if(leftValue <= 0)
				{
					return true;
				}
				return false;
			}
			switch(i)
			{
			case 0:
				if(Integer.parseInt(rightValuestr) == leftValue)
				{
					return true;
				}
				return false;

			case 1:
				if(leftValue > Integer.parseInt(rightValuestr))
				{
					return true;
				}
				return false;

			case 2:
				if(leftValue < Integer.parseInt(rightValuestr))
				{
					return true;
				}
				return false;

			case 3:
				if(leftValue >= Integer.parseInt(rightValuestr))
				{
					return true;
				}
				return false;

			case 4:
				if(leftValue <= Integer.parseInt(rightValuestr))
				{
					return true;
				}
				return false;

			case 5:
				if(leftValue != Integer.parseInt(rightValuestr))
				{
					return true;
				}
				return false;
			}
			return false;
		}
		// Two function calls: the right value is compared as a number, with the operator written.
		return evaluateCondition(condition.substring(0, k + 1) + operators[i] + rightValue);
	}

	// Returns -100 when the text is not a known function call.
	public final int getFunctionValue(String funcStr)
	{
		// Text lacking '(' or ')' is taken as a literal; otherwise the name before '(' picks the
		// value: getAiGrade gives game.aiGrade and isBox gives 1 or 0.
		funcStr = funcStr.trim();
		int i = funcStr.indexOf("(");
		int j = funcStr.indexOf(")");
		if(i == -1 || j == -1)
		{
			return -100;
		}
		String key = funcStr.substring(0, i);
		ResourceUtil.split(funcStr.substring(i + 1, j), ",");
		if(key.equals("getAiGrade"))
		{
			return game.aiGrade;
		}
		if(key.equals("isBox"))
		{
			return GameMain.boxVersion ? 1 : 0;
		} else
		{
			return -100;
		}
	}

	public final void parseLine(String line)
	{
		// The first part becomes key and the second is split on ',' into args; "addFood:1,2,3"
		// gives addFood with 1, 2 and 3, and fewer than two parts leaves args null.
		String[] parts = ResourceUtil.split(line, ":");
		if(parts.length < 2)
		{
			key = parts[0];
			args = null;
			return;
		} else
		{
			key = parts[0];
			args = ResourceUtil.split(parts[1], ",");
			return;
		}
	}

}
