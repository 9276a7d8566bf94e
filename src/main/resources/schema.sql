CREATE TABLE EnglishTable (WordIndex TEXT, WordLength INTEGER, WordName TEXT, CatGramm TEXT, Gender TEXT, Number TEXT, Level INTEGER, FreqSpeech REAL, FreqText REAL, ImageId INTEGER);
CREATE TABLE FrenchTable (WordIndex TEXT, WordLength INTEGER, WordName TEXT, CatGramm TEXT, Gender TEXT, Number TEXT, Level INTEGER, FreqSpeech REAL, FreqText REAL, ImageId INTEGER);
