package ir.nordetor.application.view.filter.filterCategory
