/**
 * class Writer
 * 
 * The abstract class has the model of any Writer:
 * Any Writer will open the writing, will add the table elements and it will take care
 * of the closing of the writing too.
 */
abstract class Writer {
  /**
   * @method open()
   * 
   * The abstract method open opens the writing.
   * 
   * @param scope The scope of the table to be opened
   */
  abstract void open(String scope)

  /**
   * @method startSequence()
   * 
   * The abstract method startSequence opens a set of table records.
   * 
   * @param record The first table record 
   */
  abstract void startSequence(Record record)

  /**
   * @method addElement()
   * 
   * The abstract method addElement adds table records.
   * 
   * @param record The next table record 
   */
  abstract void addElement(Record record)

  /**
   * @method endSequence()
   * 
   * The abstract method endSequence ends a set of table records.
   */
  abstract void endSequence()

  /**
   * @method close()
   * 
   * The abstract method close finishes the writing.
   */
  abstract void close()
// End-of-class
}
